/*
 * Helpers that act on support-library Fragments only while they are added. dispatchPauseResume
 * calls a fragment's own onPause or onResume and then recurses depth-first into its added child
 * fragments. setFragmentHidden hides or shows a fragment through its own manager.
 */
package com.weltarex.bus.business.framework.util;

import android.support.v4.app.Fragment;

/**
 * Fragment 相关通用方法
 */
public class FragmentUtils {

    /**
     * 对fragment 及其child fragment 触发 onPause 或 onResume
     *
     * @param fragment
     * @param state  false => resume, true => pause
     */
    public static void dispatchPauseResume(Fragment fragment, boolean state) {
        //触发本fragment 的 pause OR resume
        pauseOrResume(fragment, state);
        //触发本fragment 的child fragment 的 pause OR resume
        if (fragment != null
                && fragment.isAdded()
                && fragment.getChildFragmentManager() != null
                && fragment.getChildFragmentManager().getFragments() != null) {
            // The parent runs before its children, so for nesting A > B > C the order is A, B, C
            // for both pause and resume.
            for (Fragment f : fragment.getChildFragmentManager().getFragments()) {
                if (f != null && f.isAdded()) {
                    dispatchPauseResume(f, state);
                    //触发child fragment 的pause OR resume
                }
            }
        }
    }

    private static void pauseOrResume(Fragment fragment, boolean state) {
        if (fragment != null && fragment.isAdded()) {
            // The callbacks are invoked directly and do not move the fragment through
            // FragmentManager lifecycle states.
            if (state) {
                fragment.onPause();
            } else {
                fragment.onResume();
            }
        }
    }

    public static void setFragmentHidden(Fragment fragment, boolean hidden) {
        if (fragment != null && fragment.isAdded()) {
            if (hidden) {
                // Returns early when the fragment is already in the requested state, so no
                // transaction is made; commitAllowingStateLoss commits even after state has been
                // saved.
                if (fragment.isHidden()) {
                    return;
                }
                fragment.getFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
            } else {
                if (!fragment.isHidden()) {
                    return;
                }
                fragment.getFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
            }
        }
    }
}
