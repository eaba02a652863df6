package ctrip.android.basebusiness.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Adds and removes an activity's fragments by tag.
 */
public class CtripFragmentExchangeController {

    /**
     * Puts fragment into the activity's content view under tag.
     */
    public static void initFragment(FragmentManager fragmentManager, Fragment fragment, String tag) {
        fragmentManager.beginTransaction()
                .add(android.R.id.content, fragment, tag)
                .commitAllowingStateLoss();
    }

    /**
     * Removes the fragment added under tag; nothing happens when there is none.
     */
    public static void removeFragment(FragmentManager fragmentManager, String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
