/*
 * Keeps a stack of child fragments in push order, top last, held through soft references that the
 * garbage collector may clear; cleared entries are pruned as they are met. Every startFragment
 * overload ends in pushFragment. It drops an older entry of the same class, pauses the covered top
 * (or the host BaseFragmentActivity on the first push), records the new entry and adds it with the
 * child fragment manager. onBackPressed lets a BaseActivityLikeFragment on top consume the press.
 * Otherwise it reveals the fragment beneath, removes the top, and resumes that fragment, or the
 * host activity once the stack is empty.
 */
package com.weltarex.bus.business.framework.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.weltarex.bus.business.framework.AppResources;
import com.weltarex.bus.business.framework.activity.BaseFragmentActivity;
import com.weltarex.bus.business.framework.util.FragmentUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 管理子Fragment堆栈
 */
public class ManageFragment extends BaseFragment {

	/**
	 * Index size-1 is the top; get() returns null after collection, so the size can count
	 * fragments that no longer exist.
	 */
	public List<SoftReference<Fragment>> mStacks = new ArrayList<SoftReference<Fragment>>();

	/**
	 * 是否使用了Fragment内部返回键处理
	 */
	private boolean insideBack = false;

	/**
	 * All live entries go in one transaction and cleared references are simply dropped; neither
	 * the host activity nor any fragment gets lifecycle calls.
	 */
	public void clearAllFragmentFromStacks() {
		if (mStacks.size() > 0) {
			FragmentTransaction ft = getChildFragmentManager()
					.beginTransaction();
			for (SoftReference<Fragment> softFragment : mStacks) {
				Fragment fragment = softFragment.get();
				if (fragment != null) {
					ft.remove(fragment);
					((BaseFragment) fragment).setIsAdd(false);
				}
			}
			ft.commitAllowingStateLoss();
			mStacks.clear();
		}
	}

	/**
	 * 内存不足时，清除掉栈顶以外的fragment
	 * 
	 */
	public void cleanFragmentsAsLowMemory() {
		// Counts live entries only, then removes from the bottom until all but one live entry are
		// gone. Cleared references met on the way are dropped without counting. Example: [A,
		// cleared, B, C] gives maxCount 3, removes A, the cleared entry and B, and stops with C
		// alone.
		int maxCount = 0;
		for (SoftReference<Fragment> ref : mStacks) {
			if (ref.get() != null) {
				maxCount++;
			}
		}
		if (maxCount > 1) {
			int index = 0;
			Iterator<SoftReference<Fragment>> iterator = mStacks.iterator();
			while (iterator.hasNext() && index != maxCount - 1) {
				SoftReference<Fragment> reference = iterator.next();
				Fragment fragment = reference.get();
				if (fragment == null) {
					iterator.remove();
				} else {
					iterator.remove();
					removeFragmentInternal(fragment, false);
					index++;
				}
			}
		}
	}

	/**
	 * 承担移除fragment，并设置Fragment是不是被添加在Activity中
	 */
	private void removeFragmentInternal(Fragment fragment, boolean needRemoveAnim) {
		if (fragment != null) {
			FragmentTransaction ft = getChildFragmentManager()
					.beginTransaction();
			// Reuses the ids stored by pushFragment; a missing key reads as 0, so a fragment
			// pushed with default animations slides out to the right.
			if (needRemoveAnim) {
				Bundle arguments = fragment.getArguments();
				int inAnim = 0;
				int outAnim = 0;
				if (arguments != null) {
					inAnim = arguments.getInt("in_anim");
					outAnim = arguments.getInt("out_anim");
				}
				if (inAnim == 0 || outAnim == 0) {
					ft.setCustomAnimations(AppResources.AnimRes.slide_in_right,
							AppResources.AnimRes.slide_out_right, AppResources.AnimRes.slide_in_right,
							AppResources.AnimRes.slide_out_right);
				} else {
					ft.setCustomAnimations(inAnim, outAnim, inAnim, outAnim);
				}
			}
			ft.remove(fragment);
			((BaseFragment) fragment).setIsAdd(false);
			ft.commitAllowingStateLoss();
		}
	}

	public Fragment getCurrentFragment() {
		if (mStacks.size() > 0) {
			SoftReference<Fragment> softFragment = mStacks.get(mStacks.size() - 1);
			// Can be null while the list is not empty, when the top reference has been cleared.
			return softFragment.get();
		}
		return null;
	}

	public int getFragmentCount() {
		return mStacks == null ? 0 : mStacks.size();
	}

	public void init() {
		if (mStacks == null) {
			mStacks = new ArrayList<SoftReference<Fragment>>();
		}
	}

	public boolean isFragmentInsideBack() {
		return insideBack;
	}

	@Override
	public boolean onBackPressed() {
		// An empty stack returns false so the caller handles the back press itself.
		if (mStacks.size() > 0) {
			Fragment currentFragment = getCurrentFragment();
			if (currentFragment == null) {
				// A cleared top is discarded and the check repeats on the shorter list, so the
				// recursion ends.
				mStacks.remove(mStacks.size() - 1);
				return onBackPressed();
			}
			if (!(currentFragment instanceof BaseActivityLikeFragment)
					|| !((BaseActivityLikeFragment) currentFragment).onBackPressed()) {
				// showPreFragment must run before removeTopFragment, because it finds the fragment
				// to reveal at size-2 while the top is still listed.
				showPreFragment(false);
				removeTopFragment();
				insideBack = false;
			} else {
				insideBack = true;
			}
			return true;
		}
		return false;
	}

	public void removeTopFragment() {
		Fragment currentFragment = getCurrentFragment();
		if (currentFragment != null) {
			mStacks.remove(mStacks.size() - 1);
			removeFragmentInternal(currentFragment, true);

			Fragment topFragment = getCurrentFragment();
			if (topFragment != null) {
				// false here is the counterpart of the true that pushFragment passes for a
				// fragment it covers.
				FragmentUtils.dispatchPauseResume(topFragment, false);
			} else {
				// 最后一个fragment执行pop时，调用父Activity的生命周期
				FragmentActivity activity = getActivity();
				if (activity != null
						&& !activity.isFinishing()
						&& activity instanceof BaseFragmentActivity) {
					((BaseFragmentActivity) activity).onActivityResume();
				}
			}
		}

	}

	/**
	 * 重新显示上一个Fragment；没有上一个时通知父Activity
	 * 
	 * @param isReserver true:显示当前栈顶的Fragment
	 */
	public void showPreFragment(boolean isReserver) {
		Fragment currentFragment = getCurrentFragment();
		if (currentFragment != null) {
			// isReserver true unhides the top. With false the entry under the top is unhidden, or,
			// when the top is the only entry, the host activity's onLoadData runs. Nothing happens
			// if the top reference is cleared.
			if (mStacks.size() >= 1) {
				SoftReference<Fragment> fragment = mStacks.get(mStacks.size() - 1);
				if (fragment.get() != null) {
					if (isReserver) {
						FragmentUtils.setFragmentHidden(fragment.get(), false);
					} else {
						if (mStacks.size() >= 2) {
							SoftReference<Fragment> preFragment = mStacks.get(mStacks.size() - 2);
							if (preFragment.get() != null) {
								FragmentUtils.setFragmentHidden(preFragment.get(), false);
							}
						} else if (mStacks.size() == 1) {
							FragmentActivity parentActivity = getActivity();
							if (parentActivity != null
									&& !parentActivity.isFinishing()
									&& parentActivity instanceof BaseFragmentActivity) {
								((BaseFragmentActivity) parentActivity).onLoadData();
							}
						}
					}
				}
			} else {
				FragmentActivity parentActivity = getActivity();
				if (parentActivity != null
						&& !parentActivity.isFinishing()
						&& parentActivity instanceof BaseFragmentActivity) {
					((BaseFragmentActivity) parentActivity).onLoadData();
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * 从堆栈中删除fragment(区分实例/根据fragment是否同一类型的fragment区分)；
	 * 传入的为当前fragment时执行返回处理
	 * 
	 * @param fragment 要删除的fragment
	 * @param deleteSameFragment true:删除记录中的同类型Fragment
	 */
	public void removeFragmentFromStacks(Fragment fragment, boolean deleteSameFragment) {
		if (mStacks.size() > 0) {
			Fragment currentFragment = getCurrentFragment();
			// The current fragment goes through full back handling, which a
			// BaseActivityLikeFragment may consume without being removed.
			if (fragment != currentFragment) {
				Iterator<SoftReference<Fragment>> iterator = mStacks.iterator();
				while (iterator.hasNext()) {
					SoftReference<Fragment> softFragment = iterator.next();
					Fragment tmpFragment = softFragment.get();
					// Cleared references ahead of the match are pruned during the scan.
					if (tmpFragment == null) {
						iterator.remove();
						continue;
					}
					
					if (deleteSameFragment) {
						// Matches by exact runtime class, so subclasses don't count, and only the
						// oldest match is removed, without animation. If that match is the top, it
						// leaves without back handling, and the entry under it becomes the top
						// that pushFragment then pauses.
						if (tmpFragment.getClass().equals(fragment.getClass())) {
							iterator.remove();
							removeFragmentInternal(tmpFragment, false);
							// 找到即跳出
							break;
						}
					} else {
						if (tmpFragment == fragment) {
							iterator.remove();
							removeFragmentInternal(tmpFragment, true);
							// 找到即跳出
							break;
						}
					}
				}
			} else {
				onBackPressed();
			}
		}
	}

	private void pushFragment(Fragment fragment, int in_anim, int out_anim) {
		// 移除堆栈中的同类型fragment
		removeFragmentFromStacks(fragment, true);
		// The new fragment is not listed yet, so this top is the fragment it will cover.
		if (mStacks.size() > 0) {
			SoftReference<Fragment> fragmentRef = mStacks.get(mStacks.size() - 1);
			Fragment preFragment = fragmentRef.get();
			if (preFragment != null) {
				FragmentUtils.dispatchPauseResume(preFragment, true);
			}
		} else {
			// add first fragment pause parent Activity's lifecycle
			FragmentActivity parentActivity = getActivity();
			if (parentActivity != null
					&& !parentActivity.isFinishing()
					&& parentActivity instanceof BaseFragmentActivity) {
				((BaseFragmentActivity) parentActivity).onActivityPause();
			}
		}
		if (fragment == null) {
			return;
		}
		BaseFragment baseFragment = (BaseFragment) fragment;
		if (baseFragment.isAddFix()) {
			return;
		}
		baseFragment.setIsAdd(true);

		// Recorded before the transaction commits, so getCurrentFragment returns the new fragment
		// at once.
		mStacks.add(new SoftReference<Fragment>(fragment));

		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		// If either id is 0, the default slide-right is used. Two nonzero ids that are both not -1
		// are applied and stored for removeFragmentInternal. A nonzero pair containing -1 sets no
		// animation. Example: (0, 0) slides and (-1, -1) has none.
		if (in_anim != 0 && out_anim != 0) {
			if (in_anim != -1 && out_anim != -1) {
				ft.setCustomAnimations(in_anim, out_anim, in_anim, out_anim);
				// The two animation ids are added to the fragment's arguments, created if needed,
				// and are read again on removal.
				Bundle bundle = fragment.getArguments();
				if (bundle == null) {
					bundle = new Bundle();
					fragment.setArguments(bundle);
				}
				bundle.putInt("in_anim", in_anim);
				bundle.putInt("out_anim", out_anim);
			}
		} else {
			ft.setCustomAnimations(AppResources.AnimRes.slide_in_right,
					AppResources.AnimRes.slide_out_right, AppResources.AnimRes.slide_in_right,
					AppResources.AnimRes.slide_out_right);
		}
		// Children go into base_manage_layout inside this fragment's fra_manage view;
		// commitAllowingStateLoss lets the push go through even after the host has saved its
		// state.
		ft.add(AppResources.IdRes2.base_manage_layout, fragment);
		ft.commitAllowingStateLoss();
	}

	public void startFragment(Fragment fragment, View v) {
		if (fragment == null) {
			return;
		}
		fragment.getArguments();
		pushFragment(fragment, 0, 0);
	}

	public void startFragment(Fragment fragment, View v, int in_anim,
			int out_anim) {
		if (fragment == null) {
			return;
		}
		fragment.getArguments();
		pushFragment(fragment, in_anim, out_anim);
	}

	public Fragment startFragment(Fragment fragment, Bundle bundle, View v) {
		if (fragment == null) {
			return null;
		}
		// A non-null bundle replaces the fragment's arguments; null keeps the ones it has. The
		// same instance is returned.
		if (bundle != null) {
			fragment.setArguments(bundle);
		}
		startFragment(fragment);
		return fragment;
	}

	public Fragment startFragment(Fragment fragment, Bundle bundle, View v,
			int in_anim, int out_anim) {
		if (fragment == null) {
			return null;
		}
		if (bundle != null) {
			fragment.setArguments(bundle);
		}
		startFragment(fragment, in_anim, out_anim);
		return fragment;
	}

	public Fragment startFragment(Fragment fragment, Bundle bundle) {
		if (fragment == null) {
			return null;
		}
		if (bundle != null) {
			fragment.setArguments(bundle);
		}
		startFragment(fragment);
		return fragment;
	}

	public Fragment startFragment(Class<?> clazz, Bundle bundle) {
		Fragment fragment = null;
		try {
			// Builds the fragment with the public no-argument constructor; a class that isn't a
			// Fragment, or one that fails to instantiate, gives null.
			Object obj = clazz.newInstance();
			if (obj != null && (obj instanceof Fragment)) {
				fragment = (Fragment) obj;
			}
			if (fragment != null && bundle != null) {
				fragment.setArguments(bundle);
			}
			if (fragment != null) {
				startFragment(fragment);
			}
		} catch (Exception e) {
		}
		return fragment;
	}

	public void startFragment(Fragment fragment) {
		pushFragment(fragment, 0, 0);
	}

	public void startFragment(Fragment fragment, int in_anim, int out_anim) {
		pushFragment(fragment, in_anim, out_anim);
	}

	/**
	 * Mirror of showPreFragment that hides instead of unhiding and calls the host activity's
	 * onRefreshView where that method calls onLoadData.
	 */
	public void hidePreFragment(boolean isReserver) {
		Fragment currentFragment = getCurrentFragment();
		if (currentFragment != null) {
			if (mStacks.size() >= 1) {
				SoftReference<Fragment> fragment = mStacks.get(mStacks.size() - 1);
				if (fragment.get() != null) {
					if (isReserver) {
						FragmentUtils.setFragmentHidden(fragment.get(), true);
					} else {
						if (mStacks.size() >= 2) {
							SoftReference<Fragment> preFragment = mStacks.get(mStacks.size() - 2);
							if (preFragment.get() != null) {
								FragmentUtils.setFragmentHidden(preFragment.get(), true);
							}
						} else if (mStacks.size() == 1) {
							FragmentActivity parentActivity = getActivity();
							if (parentActivity != null
									&& !parentActivity.isFinishing()
									&& parentActivity instanceof BaseFragmentActivity) {
								((BaseFragmentActivity) parentActivity).onRefreshView();
							}
						}
					}
				}
			} else {
				FragmentActivity parentActivity = getActivity();
				if (parentActivity != null
						&& !parentActivity.isFinishing()
						&& parentActivity instanceof BaseFragmentActivity) {
					((BaseFragmentActivity) parentActivity).onRefreshView();
				}
			}
		}
	}

	@Override
	protected void initUi(Bundle savedInstanceState) {
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected View getNetworkErrorView() {
		// This container supplies no network-error, loading or empty-content views.
		return null;
	}

	@Override
	protected View getLoadingView() {
		return null;
	}

	@Override
	protected View getNoContentView() {
		return null;
	}

	@Override
	public int getContainerLayoutId() {
		return AppResources.LayoutRes.fra_manage;
	}
}
