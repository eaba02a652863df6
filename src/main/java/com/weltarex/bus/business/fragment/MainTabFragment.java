/*
 * Hosts a bottom tab bar of four entries, each a LinearLayout with a label and an icon, and swaps
 * child fragments in R.id.fragment_container when a tab is chosen. initUi sets this fragment as
 * the click listener for the four tab layouts, then calls hideTab, which reveals the tabs listed
 * in the current user's role modules and picks the tab shown first. Both paths end in
 * showFragment. showFragment resets every tab to the unselected style, creates and caches a tab's
 * child fragment on its first use, then shows that child and hides all others in one transaction.
 */
package com.weltarex.bus.business.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.weltarex.bus.business.BussinessApplication;
import com.weltarex.bus.business.R;
import com.weltarex.bus.business.framework.util.ClickFilter;
import com.weltarex.bus.business.manager.UserManager;
import com.weltarex.bus.business.model.UserModel;

public class MainTabFragment extends BaseFragment2 {
    @BindView(R.id.ll_first_page)
    LinearLayout llFirstPage;

    @BindView(R.id.ll_task)
    LinearLayout llTask;

    @BindView(R.id.ll_order)
    LinearLayout llOrder;

    @BindView(R.id.ll_mine)
    LinearLayout llMine;

    @BindView(R.id.tv_first_page)
    TextView tvFristPage;

    @BindView(R.id.tv_task)
    TextView tvTask;

    @BindView(R.id.tv_order)
    TextView tvOrder;

    @BindView(R.id.tv_mine)
    TextView tvMine;

    @BindView(R.id.iv_first_page)
    ImageView ivFirstPage;

    @BindView(R.id.iv_task)
    ImageView ivTask;

    @BindView(R.id.iv_order)
    ImageView ivOrder;

    @BindView(R.id.iv_mine)
    ImageView ivMine;



    /**
     * Child fragment shown by the last showFragment call whose tab id was found in fragmentsByTab;
     * null until then.
     */
    public BaseFragment2 mCurFragment;

    /**
     * Child fragments keyed by the tab layout id passed to showFragment; each tab's fragment is
     * built once and afterwards only shown or hidden, so its state survives tab switches.
     */
    SparseArray<BaseFragment2> fragmentsByTab = new SparseArray<>();

    public static MainTabFragment newInstance() {
        MainTabFragment fra = new MainTabFragment();
        Bundle args = new Bundle();
        fra.setArguments(args);
        return fra;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        super.initUi(savedInstanceState);

        llFirstPage.setOnClickListener(this);
        llTask.setOnClickListener(this);
        llOrder.setOnClickListener(this);
        llMine.setOnClickListener(this);
        // Called after the listeners are set, so tab visibility and the initial child fragment
        // depend on the user's role modules at the time the UI is built.
        hideTab();
    }


    // Shows only the tabs granted by the user's role modules
    public void hideTab() {
        UserModel user = UserManager.getInstance(BussinessApplication.getAppInstance()).getUser();
        // Without a user or a role list no setVisibility call is made, and the task tab's fragment
        // is shown as the fallback.
        if (user == null || user.getData() == null || user.getData().getRoleModules() == null) {
            showFragment(R.id.ll_task);
            return;
        }
        // isOnceFirstPage records that role 1 was seen; isOnceShown records that some tab was
        // already chosen, so later roles 3 and 4 only reveal their tab without switching to it.
        boolean isOnceFirstPage = false;
        boolean isOnceShown = false;
        for (Integer roleModule : user.getData().getRoleModules()
                ) {
            // Example: roles [3, 1] first show the order tab, then case 1 switches to the first
            // page because it always calls showFragment; roles [4, 3] show only the mine fragment.
            // Values other than 1 to 4 are ignored.
            switch (roleModule) {
                case 1:
                    isOnceFirstPage = true;
                    isOnceShown = true;
                    llFirstPage.setVisibility(View.VISIBLE);
                    showFragment(R.id.ll_first_page);
                    break;
                case 2:
                    if (isOnceFirstPage == false)
                        showFragment(R.id.ll_task);
                    isOnceShown = true;
                    llTask.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    llOrder.setVisibility(View.VISIBLE);
                    if (!isOnceShown)
                        showFragment(R.id.ll_order);
                    isOnceShown = true;

                    break;
                case 4:
                    llMine.setVisibility(View.VISIBLE);
                    if (!isOnceShown)
                        showFragment(R.id.ll_mine);
                    isOnceShown = true;
                    break;


            }
        }
    }

    @Override
    public void onClick(View v) {
        // ClickFilter decides whether this click goes through; a rejected click changes nothing.
        if (!ClickFilter.getInstance().allowClick(v)) return;
        switch (v.getId()) {
            case R.id.ll_first_page:
                // showFragment resets all tab styles, so the highlight set just after it is the
                // one that stays, on the clicked tab only.
                showFragment(v.getId());
                tvFristPage.setTextColor(Color.parseColor("#2577E3"));
                ivFirstPage.setImageDrawable(getResources().getDrawable(R.drawable.icon_tab_first_selected));
                break;

            case R.id.ll_task:
                showFragment(v.getId());
                tvTask.setTextColor(Color.parseColor("#2577E3"));
                ivTask.setImageDrawable(getResources().getDrawable(R.drawable.icon_tab_task_selected));

                break;

            case R.id.ll_order:
                showFragment(v.getId());
                tvOrder.setTextColor(Color.parseColor("#2577E3"));
                ivOrder.setImageDrawable(getResources().getDrawable(R.drawable.icon_tab_offer_selected));

                break;

            case R.id.ll_mine:
                showFragment(v.getId());
                tvMine.setTextColor(Color.parseColor("#2577E3"));
                ivMine.setImageDrawable(getResources().getDrawable(R.drawable.icon_tab_mine_selected));

                break;

        }
    }

    /**
     * Gives all four labels and icons their unselected color and drawable; showFragment calls this
     * before any highlight is applied.
     */
    private void resetTabStyles() {
        tvFristPage.setTextColor(Color.parseColor("#666666"));
        tvOrder.setTextColor(Color.parseColor("#666666"));
        tvMine.setTextColor(Color.parseColor("#666666"));
        tvTask.setTextColor(Color.parseColor("#666666"));
        ivFirstPage.setImageDrawable(getResources().getDrawable(R.drawable.icon_tab_first));
        ivTask.setImageDrawable(getResources().getDrawable(R.drawable.icon_tab_task));
        ivOrder.setImageDrawable(getResources().getDrawable(R.drawable.icon_tab_offer));
        ivMine.setImageDrawable(getResources().getDrawable(R.drawable.icon_tab_mine));
    }


    /**
     * tabId is expected to be one of the four tab layout ids; -1 only resets the styles and leaves
     * the fragments as they are. An unknown id creates no fragment, so the loop below hides every
     * cached child.
     */
    public void showFragment(int tabId) {
        resetTabStyles();
        if (tabId == -1)
            return;
        int index = 0;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        BaseFragment2 fragment = fragmentsByTab.get(tabId);
        // First visit to a tab: build its fragment, highlight the tab, add the fragment to the
        // container and cache it. Later visits reuse the cached instance and skip the highlight
        // here.
        if (fragment == null) {
            if (tabId == R.id.ll_first_page) {
                fragment = FirstPageFragment.newInstance();
                tvFristPage.setTextColor(Color.parseColor("#2577E3"));
                ivFirstPage.setImageDrawable(getResources().getDrawable(R.drawable.icon_tab_first_selected));

            } else if (tabId == R.id.ll_task) {
                fragment = MainFragment.newInstance(0);
                tvTask.setTextColor(Color.parseColor("#2577E3"));
                ivTask.setImageDrawable(getResources().getDrawable(R.drawable.icon_tab_task_selected));
            } else if (tabId == R.id.ll_order) {
                fragment = OrderPageFragment.newInstance();
                tvOrder.setTextColor(Color.parseColor("#2577E3"));
                ivOrder.setImageDrawable(getResources().getDrawable(R.drawable.icon_tab_offer_selected));

            } else if (tabId == R.id.ll_mine) {
                fragment = MineFragment.newInstance();
                tvMine.setTextColor(Color.parseColor("#2577E3"));
                ivMine.setImageDrawable(getResources().getDrawable(R.drawable.icon_tab_mine_selected));

            }
            if (fragment != null) {
                transaction.add(R.id.fragment_container, fragment);
                fragmentsByTab.put(tabId, fragment);
            }
        }
        // Walks every cached child. The one keyed by tabId becomes mCurFragment and is shown, and
        // the rest are hidden, so at most one child is visible after the commit.
        while (index != fragmentsByTab.size()) {
            if (tabId == fragmentsByTab.keyAt(index)) {
                mCurFragment = fragmentsByTab.valueAt(index);
                transaction.show(mCurFragment);
            } else {
                transaction.hide(fragmentsByTab.valueAt(index));
            }
            index++;
        }
        // commitAllowingStateLoss lets the switch go through even after the host's state was
        // saved; the change is then not kept in that saved state.
        transaction.commitAllowingStateLoss();

    }

    @Override
    protected void loadData() {

    }

    @Override
    public int getContainerLayoutId() {
        return R.layout.fra_main_tab;
    }


}
