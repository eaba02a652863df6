/*
 * Makes a fragment behave like a standalone screen hosted in a BaseFragmentActivity. Its creation
 * time starts a 450 ms window that doAfterAnimation waits out. Sliding to finish and finish() both
 * hand the fragment to the host activity's showFragment on the main thread, and activity results
 * go through the host activity. Returning false from onBackPressed lets a ManageFragment pop it.
 */
package com.weltarex.bus.business.framework.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.weltarex.bus.business.framework.activity.BaseFragmentActivity;
import com.weltarex.bus.business.framework.helper.Action;
import com.weltarex.bus.business.framework.view.SlideView;

/**
 * 模拟Activity的Fragment基类
 * 
 */
public abstract class BaseActivityLikeFragment extends BaseFragment {
	
	/**
	 * Milliseconds the entry animation is taken to last, counted from createTime.
	 */
	private final int animationDuration = 450;
	public long createTime;

	public BaseActivityLikeFragment() {
		super();
	}

	public BaseActivityLikeFragment(boolean enableRightSlide, SlideView.FinishListener listener) {
		super(enableRightSlide, listener);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		createTime = System.currentTimeMillis();
		super.onActivityCreated(savedInstanceState);
		// A slide to finish is reported as handled (true) and turned into finish().
		setOnFinishListener(new SlideView.FinishListener() {
			
			@Override
			public boolean onFinish() {
				BaseActivityLikeFragment.this.finish();
				return true;
			}
		});
	}
	
	/**
	 * 模拟Activity.finish
	 */
	public void finish() {
		if (!isAdded() || getActivity() == null) {
			return;
		}
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					((BaseFragmentActivity) getActivity()).showFragment(BaseActivityLikeFragment.this);
				}
			}
		};
		// Runs inline on the main thread; otherwise it is posted to the activity's UI thread, and
		// the activity is checked again when it runs.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else if (getActivity() != null) {
			getActivity().runOnUiThread(runnable);
		}
	}
	
	public long getAnimationLeftTime() {
		// Goes negative once the window has passed; a fragment created 100 ms ago gives 450 - 100
		// = 350 ms left.
		return createTime + animationDuration - System.currentTimeMillis();
	}
	
	/**
	 * 结束Fragment;
	 * 在MainActivity中执行返回,否则关闭所在的Activity
	 * 
	 */
	protected void finishFragment() {
		if (!isAdded()) {
			return;
		}
		try {
			// Any exception from these calls is dropped.
			if (getActivity().getClass().getName().contains("MainActivity")) {
				getActivity().onBackPressed();
			} else {
				getActivity().finish();
			}
		} catch (Exception e) {
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		try {
			if (getActivity() != null) {
				// Started from the activity, so the result goes to the activity's onActivityResult
				// instead of this fragment's.
				getActivity().startActivityForResult(intent, requestCode);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 在动画结束后执行Action
	 * @param action 要执行的代码块
	 */
	protected void doAfterAnimation(final Action action) {
		if(action == null) {
			return;
		}
		long left = getAnimationLeftTime();
		// With 300 ms left, the action is posted 300 ms later and skipped if canUpdateUi is false
		// by then. With no time left it runs now if the UI can be updated, posted to the container
		// when called off the main thread.
		if(left > 0 && mContainerView != null) {
			mContainerView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (canUpdateUi()) {
						action.perform();
					}
				}
			}, left);
		} else if (canUpdateUi()) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				action.perform();
			} else {
				mContainerView.post(new Runnable() {
					
					@Override
					public void run() {
						action.perform();
					}
				});
			}
		}
	}
	
	@Override
	public boolean onBackPressed() {
		// false means not consumed, so ManageFragment.onBackPressed reveals the previous fragment
		// and removes this one.
		return false;
	}
	
}
