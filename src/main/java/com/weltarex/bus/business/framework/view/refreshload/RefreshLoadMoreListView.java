/*
 * Wraps a pull-to-refresh ListView with a footer that drives paged loading, plus an optional
 * sticky header. Reaching the last item or tapping the footer calls LoadMoreListener.onMore once,
 * guarded by isLoadingMore until the caller reports back through onRefreshComplete(boolean),
 * setHasMore or setHasMoreNoFooterView, which also set the footer text. Pulling down resets the
 * paging flags and calls onRefresh. buildFloatHeader adds a header to the list and a copy of one
 * of its parts to a parent layout, and a scroll listener swaps which of the two is visible as the
 * header scrolls away.
 */
package com.weltarex.bus.business.framework.view.refreshload;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weltarex.bus.business.framework.AppResources;
import com.weltarex.bus.business.framework.util.DensityUtil;

/***
 * 使用时必须设置适配器，因为
 * 上拉加载等需要判断适配器是否为空
 */
public class RefreshLoadMoreListView extends PullToRefreshListView implements PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView> {

    // 是否在加载更多
    public boolean isLoadingMore = false;
    // 是否还有更多数据可以加载
    private boolean hasMore = true;
    /**
     * Footer parts: the bar shows only while a page loads, and the text shows the load-more,
     * loading, blank or no-data message.
     */
    private ProgressBar footerProgressBar;
    private TextView footerTextView;


    // 上拉刷新监听
    private LoadMoreListener loadMoreListener;

    /**
     * When set, on API 19 and later the clone gets top padding equal to the status bar height, and
     * the sticky threshold is shifted by that height.
     */
    private boolean statusBarPadding;
    private Context context;
    // 为true时，吸顶判断阈值上移44dp
    private boolean showLastSoundInfo;

    /**
     * headerView is the list header passed to buildFloatHeader, stickyAnchorView the part of it
     * that sticks, and cloneFloatView the copy placed outside the list; all stay null until
     * buildFloatHeader runs, so the clone methods do nothing before then.
     */
    private View headerView;
    private View stickyAnchorView;
    private View footerView;
    private View cloneFloatView;
    private CloneFloatViewVisibilityListener cloneFloatViewCallback;

    public RefreshLoadMoreListView(Context context) {
        super(context);
        this.context = context;
        initView();
    }


    public RefreshLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public RefreshLoadMoreListView(Context context, Mode mode) {
        super(context, mode);
        this.context = context;
        initView();
    }

    public RefreshLoadMoreListView(Context context, Mode mode, AnimationStyle animStyle) {
        super(context, mode, animStyle);
        this.context = context;
        initView();
    }

    /**
     * Mode is set only by resetState, to pull-from-start, so next pages are requested by the
     * last-item callback and footer taps, never by a pull from the bottom.
     */
    private void initView() {

        // 1.添加脚布局视图
        footerView = View.inflate(getContext(), AppResources.LayoutRes.view_footer_refresh, null);
        footerProgressBar = (ProgressBar) footerView.findViewById(AppResources.IdRes2.ui_footer_loading_bar);
        footerTextView = (TextView) footerView.findViewById(AppResources.IdRes2.ui_footer_loading_tv);
        getRefreshableView().addFooterView(footerView);


        // 2.通过最后一项是否显示决定是否上拉加载
        setOnLastItemVisibleListener(this);

        // 3.设置刷新监听
        setOnRefreshListener(this);

        // 4.关闭Over滑动模式
        setPullToRefreshOverScrollEnabled(false);


        // Tapping the footer runs the same guarded path as reaching the end, so it works as a
        // manual next-page or retry button.
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onLastItemVisible();
            }
        });

        //重置FooterView的UI状态
        resetState();
    }

    /**
     * 重置加载状态
     */
    public void resetState() {
        //默认只允许下拉刷新
        setMode(Mode.PULL_FROM_START);
        // 隐藏脚布局提示
        footerProgressBar.setVisibility(View.GONE);
        footerTextView.setVisibility(View.GONE);
    }

    public void setFooterViewColor(int color) {

        if (null != footerView) {

            footerView.setBackgroundColor(color);
        }
    }

    public void setFooterTextViewColor(int color) {

        if (null != footerTextView) {

            footerTextView.setTextColor(color);
        }

    }

    /**
     * Footer dividers are turned off on every call, whatever visibility is passed, and nothing
     * here turns them back on.
     */
    public void setFooterViewVisible(int visible) {
        if (null != footerView) {
            //同时关闭footerview的分割线
            getRefreshableView().setFooterDividersEnabled(false);
            footerView.setVisibility(visible);

        }
    }

    /**
     * 开放加载更多接口
     */
    public void setOnRefreshLoadMoreListener(LoadMoreListener loadMoreListener) {

        this.loadMoreListener = loadMoreListener;
    }

    /***
     * 加载更多事件回调
     */
    @Override
    public void onLastItemVisible() {

        // 1.内容为空不实现多加载更多
        if (isAdapterEmpty()) {
            return;
        }

        // 2.如果有更多，则加载更多
        if (hasMore && !isLoadingMore) {

            if (loadMoreListener != null) {

                // The flag and the loading footer are set before onMore, so further last-item
                // callbacks or footer taps during the request return early.
                startLoadingMore();
                loadMoreListener.onMore();
            }

        }
    }

    /**
     * Clears the loading flag through finishLoadingMore first, then overrides its footer text when
     * more data exists; for example, with hasMore true and an empty adapter the footer ends on the
     * load-more text, not the no-data text.
     */
    public void setHasMore(boolean hasMore) {

        this.hasMore = hasMore;
        // 2.允许再次获取"加载更多回调"
        finishLoadingMore();
        if (hasMore) {

            footerProgressBar.setVisibility(View.GONE);
            footerTextView.setVisibility(View.VISIBLE);
            footerTextView.setText(AppResources.StringRes.ui_load_more);
        }
    }

    /**
     * 加载更多完毕
     *
     * @param newHasMore : 是否有更多数据可以加载
     */
    public void onRefreshComplete(boolean newHasMore) {

        // 1.刷新完成
        super.onRefreshComplete();

        // Ends the pull-down animation through the superclass, then applies the paging result as
        // setHasMore does.
        setHasMore(newHasMore);
    }

    /**
     * 加载更多完毕
     *
     * @param newHasNo : 是否有更多数据可以加载
     */
    public void setHasMoreNoFooterView(boolean newHasNo) {

        // Differs from setHasMore only when there is no more data: both footer parts are hidden,
        // which also replaces any no-data text finishLoadingMore has just shown.
        this.hasMore = newHasNo;
        // 2.允许再次获取"加载更多回调"
        finishLoadingMore();
        if (hasMore) {

            footerProgressBar.setVisibility(View.GONE);
            footerTextView.setVisibility(View.VISIBLE);
            footerTextView.setText(AppResources.StringRes.ui_load_more);
        } else {
            footerProgressBar.setVisibility(View.GONE);
            footerTextView.setVisibility(View.GONE);
        }
    }


    /**
     * Unlike the resource-id overload, leaves isLoadingMore as it is, so a running load still
     * blocks onMore.
     */
    public void setFootViewText(String tipsText) {
        footerProgressBar.setVisibility(View.GONE);
        footerTextView.setVisibility(View.VISIBLE);
        footerTextView.setText(tipsText);
    }

    public void setFootViewText(int tipsTextResId) {
        isLoadingMore = false;
        footerProgressBar.setVisibility(View.GONE);
        footerTextView.setVisibility(View.VISIBLE);
        footerTextView.setText(tipsTextResId);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // 1.有更多，并且不再加载
        hasMore = true;
        // Reset so that a page load cut short by the pull does not block paging after the reload;
        // the footer text is not changed here.
        isLoadingMore = false;
        if (loadMoreListener != null) {

            loadMoreListener.onRefresh();
        }
    }

    public void startLoadingMore() {
        isLoadingMore = true;
        footerProgressBar.setVisibility(View.VISIBLE);
        footerTextView.setVisibility(View.VISIBLE);
        footerTextView.setText(AppResources.StringRes.ui_loading_more);
    }

    /**
     * The two checks run in order, so an empty adapter shows the no-data text even when hasMore is
     * false and the blank text was just set.
     */
    public void finishLoadingMore() {
        isLoadingMore = false;
        if (!hasMore) {
            footerProgressBar.setVisibility(View.GONE);
            footerTextView.setVisibility(View.VISIBLE);
            footerTextView.setText("");
        }

        if (isAdapterEmpty()) {
            footerProgressBar.setVisibility(View.GONE);
            footerTextView.setVisibility(View.VISIBLE);
            footerTextView.setText(AppResources.StringRes.ui_loading_none);
        }
    }

    /**
     * 适配器是否为空
     */
    private boolean isAdapterEmpty() {

        return (this.getRefreshableView().getAdapter() == null) || (this.getRefreshableView().getAdapter().getCount() == 0);
    }

    /**
     * Receives the clone with VISIBLE or GONE each time it is shown or hidden, which during
     * scrolling can be many times with the same value.
     */
    public interface CloneFloatViewVisibilityListener {
        void onCloneFloatViewVisibilityChanged(View clonedView, int visibility);
    }

    public void setCloneFloatViewBackground(final Drawable drawable) {
        if (cloneFloatView != null) {
            cloneFloatView.setBackgroundDrawable(drawable);
        }
    }

    public void setCloneFloatViewBackgroundDefualt() {
        if (cloneFloatView != null) {
            cloneFloatView.setBackgroundResource(AppResources.DrawableRes.transparent_gray);
        }
    }

    /**
     * The anchor and the clone are toggled together, so only one of the two is shown.
     */
    private void hideCloneFloatView() {
        if (cloneFloatView != null && stickyAnchorView != null) {
            stickyAnchorView.setVisibility(View.VISIBLE);
            cloneFloatView.setVisibility(View.GONE);
            if (cloneFloatViewCallback != null) {
                cloneFloatViewCallback.onCloneFloatViewVisibilityChanged(cloneFloatView, View.GONE);
            }
        }
    }

    public void showCloneFloatView() {
        if (cloneFloatView != null && stickyAnchorView != null) {
            stickyAnchorView.setVisibility(View.GONE);
            cloneFloatView.setVisibility(View.VISIBLE);
            // Padding is reapplied on every show, so turning statusBarPadding on later takes
            // effect at the next show, while turning it off does not remove padding already set.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2
                    && statusBarPadding) {
                cloneFloatView.setPadding(0, DensityUtil.getStatusBarHeight(context), 0, 0);
            }
            if (cloneFloatViewCallback != null) {
                cloneFloatViewCallback.onCloneFloatViewVisibilityChanged(cloneFloatView, View.VISIBLE);
            }
        }
    }


    /**
     * Call once, after the list is built. It adds the header, adds the clone to rootView at full
     * width, replaces any scroll listener set earlier through setOnScrollListener, starts with the
     * clone hidden and returns the clone so callers can fill it.
     */
    public View buildFloatHeader(View headerView, int stickyAnchorId, int cloneFloatViewId,
                                 RelativeLayout rootView) {

        getRefreshableView().addHeaderView(headerView);
        cloneFloatView = LayoutInflater.from(getContext()).inflate(cloneFloatViewId, null, false);
        this.headerView = headerView;
        stickyAnchorView = headerView.findViewById(stickyAnchorId);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // No layout rules are given, so inside the RelativeLayout the clone sits at its top-left,
        // over whatever else the layout shows there.
        rootView.addView(cloneFloatView, params);
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // do nothing
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (RefreshLoadMoreListView.this.cloneFloatView != null
                        && RefreshLoadMoreListView.this.stickyAnchorView != null) {
                    // 如果当前Header View的高度和锚点View相同，则按第一个可见项决定是否显示克隆View
                    if (RefreshLoadMoreListView.this.headerView.getHeight() == stickyAnchorView.getHeight()) {
                        // When the anchor fills the whole header there is no partial state, so the
                        // clone shows as soon as position 0 leaves the top.
                        if (firstVisibleItem == 0) {
                            hideCloneFloatView();
                        } else {
                            showCloneFloatView();
                        }
                        return;
                    }
                    // 开启状态栏留白时，需扣除状态栏高度
                    int statusBarHeight = 0;
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2
                            && statusBarPadding) {
                        statusBarHeight = DensityUtil.getStatusBarHeight(context);
                    }
                    // Measures how much of the header below the anchor is still on screen: header
                    // height plus top, minus status bar, minus anchor height. For example, with
                    // height 300, anchor 100 and no status bar padding, top -120 gives 80 and
                    // keeps the clone hidden, while top -220 gives -20 and shows it. With
                    // showLastSoundInfo the value must drop below minus 44dp in pixels.
                    if ((RefreshLoadMoreListView.this.headerView.getHeight()
                            + RefreshLoadMoreListView.this.headerView.getTop() - statusBarHeight)
                            - stickyAnchorView.getHeight() < (showLastSoundInfo ? -DensityUtil
                            .dp2px(context, 44f) : 0)) {
                        showCloneFloatView();
                    } else {
                        hideCloneFloatView();
                    }
                }
            }
        });
        // Starts hidden, so the anchor inside the list shows until the first scroll event decides
        // otherwise.
        hideCloneFloatView();
        return cloneFloatView;
    }


    public void setPaddingForStatusBar(boolean flag) {
        statusBarPadding = flag;
    }

    public void setOnCloneFloatViewVisibilityChangedCallback(
            CloneFloatViewVisibilityListener callback) {
        cloneFloatViewCallback = callback;
    }

    /**
     * Moves the sticky threshold 44dp further, so the clone appears only after the header has
     * scrolled that much past the point where it would otherwise show.
     */
    public void setIsShowLastSoundInfo(boolean showLastSoundInfo) {
        this.showLastSoundInfo = showLastSoundInfo;
    }

}
