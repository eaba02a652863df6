/*
 * Base for fragments whose content layout sits inside a FrameLayout, so that a loading,
 * network-error or no-content view can be laid over it. The lifecycle fixes the order: onAttach
 * stores the activity, onCreateView inflates getContainerLayoutId into the frame, and
 * onActivityCreated calls initUi and then loadData, so initUi can use mContainerView and loadData
 * can use what initUi set up. onPageLoadingCompleted swaps the overlay, and canUpdateUi guards
 * callbacks that arrive after the view is gone, which loadDataRunnable also checks before
 * reloading.
 */
package com.weltarex.bus.business.framework.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.weltarex.bus.business.framework.view.SlideView;

/**
 * Fragment基类：加载布局(getContainerLayoutId)，依次调用initUi、loadData；
 * 加载中/无网络/无内容的页面由子类提供，onPageLoadingCompleted切换
 */
public abstract class BaseFragment extends Fragment {

    /**
     * OK only removes the current overlay; each of the other three picks one view from the
     * subclass.
     */
    public enum LoadCompleteType {
        OK, LOADING, NETWOEKERROR, NOCONTENT
    }

    protected Activity mActivity;
    /** 根布局，子类布局与状态页都放在其中 */
    protected View mContainerView;
    /**
     * The overlay currently on mContainerView, or null; it is removed before a new one is added,
     * so at most one is shown.
     */
    private View mStateView;
    /**
     * Only set by setIsAdd and returned by isAddFix; this class does not act on it.
     */
    private boolean isAdd;
    protected boolean enableRightSlide;
    protected SlideView.FinishListener finishListener;
    /** 加载中页面的动画，状态页切换时停止 */
    protected ValueAnimator mValueAnimator;
    protected Handler handler = new Handler();
    /** 重新加载数据（无网络页面的刷新） */
    protected Runnable loadDataRunnable = new Runnable() {
        @Override
        public void run() {
            if (canUpdateUi()) {
                loadData();
            }
        }
    };

    public BaseFragment() {
        super();
    }

    public BaseFragment(boolean enableRightSlide, SlideView.FinishListener listener) {
        super();
        this.enableRightSlide = enableRightSlide;
        this.finishListener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        // Inflating with the frame as parent gives the layout proper frame params, and the frame
        // is what state views are later added to.
        inflater.inflate(getContainerLayoutId(), root, true);
        mContainerView = root;
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUi(savedInstanceState);
        loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a pending reload so it cannot run against a destroyed view; clearing
        // mContainerView then makes canUpdateUi return false.
        handler.removeCallbacks(loadDataRunnable);
        mContainerView = null;
        mStateView = null;
    }

    public void setOnFinishListener(SlideView.FinishListener listener) {
        finishListener = listener;
    }

    public void setIsAdd(boolean isAdd) {
        this.isAdd = isAdd;
    }

    public boolean isAddFix() {
        return isAdd;
    }

    /**
     * 回调里更新界面前检查Fragment是否还在
     */
    public boolean canUpdateUi() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing() && mContainerView != null;
    }

    /**
     * @return true: 已处理返回键
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * 显示加载中/无网络/无内容页面，OK时移除
     */
    public void onPageLoadingCompleted(LoadCompleteType type) {
        if (!canUpdateUi()) {
            return;
        }
        ViewGroup root = (ViewGroup) mContainerView;
        // Whatever animator a subclass stored here is stopped on every switch, OK included.
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
            mValueAnimator = null;
        }
        if (mStateView != null) {
            root.removeView(mStateView);
            mStateView = null;
        }
        View view = null;
        if (type == LoadCompleteType.LOADING) {
            view = getLoadingView();
        } else if (type == LoadCompleteType.NETWOEKERROR) {
            view = getNetworkErrorView();
        } else if (type == LoadCompleteType.NOCONTENT) {
            view = getNoContentView();
        }
        if (view != null) {
            // A clickable overlay absorbs taps, so the content underneath cannot be touched while
            // a state view is shown.
            view.setClickable(true);
            root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mStateView = view;
        }
    }

    public void showToastShort(String msg) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToastShort(int resId) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToastLong(String msg) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
        }
    }

    protected abstract void initUi(Bundle savedInstanceState);

    protected abstract void loadData();

    protected abstract View getNetworkErrorView();

    protected abstract View getLoadingView();

    protected abstract View getNoContentView();

    public abstract int getContainerLayoutId();
}
