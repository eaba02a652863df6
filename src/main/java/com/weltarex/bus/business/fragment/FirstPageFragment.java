/*
 * Builds the home screen's three-page ViewPager and a row of three tab labels, and keeps them in
 * step both ways. A swipe fires onPageSelected, which recolours the labels through selectTab, and
 * a tap on a label calls setCurrentItem, which fires that same listener when the page changes.
 * Position i always pairs pages.get(i), tabs[i] and the onClick index i, so the three orders must
 * be changed together. loadData is empty, so this fragment fetches nothing itself.
 */
package com.weltarex.bus.business.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.weltarex.bus.business.R;
import com.weltarex.bus.business.adapter.HomePagerAdapter;
import com.weltarex.bus.business.fragment.firstpage.LineFragment;
import com.weltarex.bus.business.fragment.firstpage.TableFragment;
import com.weltarex.bus.business.fragment.firstpage.TodayFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：今日、线路、报表三页
 */
public class FirstPageFragment extends BaseFragment2 {

    private ViewPager viewPager;

    private TextView[] tabs;

    public static FirstPageFragment newInstance() {
        FirstPageFragment fra = new FirstPageFragment();
        fra.setArguments(new Bundle());
        return fra;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        super.initUi(savedInstanceState);
        viewPager = mContainerView.findViewById(R.id.view_pager);
        // Kept in the same order as the pages added below, since selectTab and onClick match
        // labels to pages only by index.
        tabs = new TextView[]{mContainerView.findViewById(R.id.tv_today), mContainerView.findViewById(R.id.tv_line),
                mContainerView.findViewById(R.id.tv_table)};
        List<HomePagerAdapter.PageInfo> pages = new ArrayList<>();
        pages.add(new HomePagerAdapter.PageInfo(TodayFragment.class, "今日"));
        pages.add(new HomePagerAdapter.PageInfo(LineFragment.class, "线路"));
        pages.add(new HomePagerAdapter.PageInfo(TableFragment.class, "报表"));
        // The child fragment manager keeps the page fragments nested under this fragment rather
        // than the activity.
        viewPager.setAdapter(new HomePagerAdapter(getChildFragmentManager(), pages));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        // Registering the listener does not report the page already shown, so the first label is
        // coloured by hand; without this no label starts highlighted.
        selectTab(0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(Color.parseColor(i == position ? "#2577E3" : "#666666"));
        }
    }

    @Override
    public void onClick(View v) {
        // A view id not listed here leaves the current page unchanged.
        switch (v.getId()) {
            case R.id.tv_today:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_line:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tv_table:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    @Override
    protected void loadData() {
    }

    @Override
    public int getContainerLayoutId() {
        return R.layout.fra_first_page;
    }
}
