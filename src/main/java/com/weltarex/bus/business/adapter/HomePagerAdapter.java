/*
 * Feeds a ViewPager with pages described by PageInfo entries, creating each page's fragment by
 * reflection from its class and optional arguments. The page list is the caller's own list, and
 * getCount and getPageTitle read it directly.
 */
package com.weltarex.bus.business.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class HomePagerAdapter extends FragmentStatePagerAdapter {

    public static class PageInfo {
        public Class<? extends Fragment> fragmentClass;
        public Bundle arguments;
        public String title;
        /**
         * Set by getItem to the fragment it last created for this page, held softly so it can be
         * reclaimed under memory pressure.
         */
        public SoftReference<Fragment> fragmentRef;

        public PageInfo(Class<? extends Fragment> clazz, String title) {
            this.fragmentClass = clazz;
            this.title = title;
        }

    }

    private List<PageInfo> pages = new ArrayList<>();

    public HomePagerAdapter(FragmentManager fm, List<PageInfo> pageInfos) {
        super(fm);
        this.pages = pageInfos;
    }

    @Override
    public Fragment getItem(int position) {
        PageInfo pageInfo = pages.get(position);
        if (pageInfo.fragmentClass != null) {
            try {
                // Needs a public no-argument constructor. If that fails, or if fragmentClass is
                // null, getItem falls back to an empty Fragment so the pager still receives a
                // page.
                Fragment fragment = pageInfo.fragmentClass.newInstance();
                if (pageInfo.arguments != null) {
                    fragment.setArguments(pageInfo.arguments);
                }
                pageInfo.fragmentRef = new SoftReference<Fragment>(fragment);
                return fragment;
            } catch (Exception e) {
            }
        }
        return new Fragment();

    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        PageInfo pageInfo = pages.get(position);
        if (pageInfo.title != null) {
            return pageInfo.title;
        }
        return "";
    }

}
