/*
 * Shows a pull-to-refresh home list whose rows come from HomeAdapter over the shared entities
 * list, seeded with a menu entry at index 0 and a static tag entry after it. loadData rebuilds
 * that seed, attaches the adapter on the first call only, reads the user token and sends two
 * requests that share the same parameter map. The menu callback replaces index 0 and stops the
 * refresh spinner, while the static callback appends the server's items after the tag. Each
 * pull-to-refresh reruns loadData in full.
 */
package com.weltarex.bus.business.fragment.firstpage;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import butterknife.BindView;

import com.weltarex.bus.business.R;
import com.weltarex.bus.business.adapter.HomeAdapter;
import com.weltarex.bus.business.api.BusApi;
import com.weltarex.bus.business.crn.CRNCommomPlugin;
import com.weltarex.bus.business.fragment.BaseFragment2;
import com.weltarex.bus.business.framework.BaseApplication;
import com.weltarex.bus.business.framework.callback.RequestCallback;
import com.weltarex.bus.business.manager.MyLinearLayoutManager;
import com.weltarex.bus.business.manager.UserManager;
import com.weltarex.bus.business.model.UserModel;
import com.weltarex.bus.business.model.mainpage.BannerEntity;
import com.weltarex.bus.business.model.mainpage.BaseEntity;
import com.weltarex.bus.business.model.mainpage.MenuEntity;
import com.weltarex.bus.business.model.mainpage.NotifyEntity;
import com.weltarex.bus.business.model.mainpage.StaticEntity;
import com.weltarex.bus.business.model.mainpage.StaticTagEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TodayFragment extends BaseFragment2 implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.ry_Layout)
    RecyclerView recyclerView;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Backing list for the adapter; loadData clears and reseeds it on every call.
     */
    private List<BaseEntity> entities = new ArrayList<>();
    /**
     * Holds the last menu response received, so a refresh puts the previous menu back at index 0
     * until the new one arrives.
     */
    MenuEntity menuEntity = new MenuEntity();
    BannerEntity bannerEntity = new BannerEntity();
    NotifyEntity notifyEntity = new NotifyEntity();

    /**
     * Arguments are an empty Bundle; the fragment reads no arguments in this class.
     */
    public static TodayFragment newInstance() {
        TodayFragment fragment = new TodayFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        super.initUi(savedInstanceState);
        initRecyclerView();
    }

    public void initRecyclerView() {
        // Vertical and not reversed, so index 0 (the menu) is drawn at the top.
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        initRefreshView();
    }

    public void initRefreshView() {
        // The spinner cycles through these four colors while refreshing.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.text_blue1,
                R.color.text_blue2,
                R.color.white);
        // 设置下拉刷新监听器
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void loadData() {
        entities.clear();
        entities.add(menuEntity);
        entities.add(new StaticTagEntity());
        // Reuses the adapter already attached on later calls, so both callbacks below update the
        // adapter the user is looking at.
        final HomeAdapter adapter = recyclerView.getAdapter() != null ? (HomeAdapter) recyclerView.getAdapter() : new HomeAdapter(getActivity(), entities);
        // Attaches the adapter only when none is set, so a refresh does not swap adapters.
        if (recyclerView != null && recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }
        UserModel userModel = UserManager.getInstance(BaseApplication.getAppInstance()).getUser();
        Map<String, String> map = new HashMap<>();
        if (userModel != null && userModel.getData() != null) {
            map.put("token", userModel.getData().getToken());
        } else {
            // With no logged-in user no request is sent and the list keeps only the two local
            // entries.
            return;
        }
        BusApi.getMainPageMenu(map, new RequestCallback<MenuEntity>(){

            @Override
            public void onSuccess(MenuEntity response) {
                if (!canUpdateUi()) {
                    return;
                }
                // A code of 1001 calls loginOut and skips every later step, including stopping the
                // spinner.
                if (response.getCode() == 1001){
                    CRNCommomPlugin commomPlugin=new CRNCommomPlugin();
                    commomPlugin.loginOut(getActivity(),null,null,null);
                    return;
                }

                // Only this menu callback stops the spinner on success; the static request never
                // does.
                mSwipeRefreshLayout.setRefreshing(false);
                if (response != null && response.getCode() == 1) {
                    menuEntity = response;
                    // Index 0 is where loadData placed the menu entry, so the new response
                    // replaces it in place.
                    adapter.replaceItem(menuEntity,0);
                } else {
                    showToastShort(response.getMsg());
                    return;
                }

            }

            @Override
            public void onError(int errorNo, String strMsg) {
                // A failed menu request shows the message and still stops the spinner, so the
                // refresh does not hang.
                showToastShort(strMsg);
                mSwipeRefreshLayout.setRefreshing(false);
            }

        });
        BusApi.getStaticEntity(map, new RequestCallback<StaticEntity>() {
            @Override
            public void onSuccess(StaticEntity response) {
                if (!canUpdateUi()) {
                    return;
                }
                if (response.getCode() == 1001){
                    CRNCommomPlugin commomPlugin=new CRNCommomPlugin();
                    commomPlugin.loginOut(getActivity(),null,null,null);
                    return;
                }
                if (response != null && response.getCode() == 1) {
                    // Appends the returned items after the static tag entry; because loadData
                    // cleared the list first, one refresh appends them once.
                    entities.addAll((Collection) response.getData());
                    adapter.notifyDataSetChanged();
                } else {
                    showToastShort(response.getMsg());
                    return;
                }
            }

            @Override
            public void onError(int errorNo, String strMsg) {
                // A failed static request shows nothing to the user and leaves the list with the
                // local entries.
                Log.e("", "");
            }

        });
    }

    @Override
    public int getContainerLayoutId() {
        // This layout must contain ry_Layout and swipe_refresh_layout, which the binding class
        // requires.
        return R.layout.fra_today;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onRefresh() {
        // Pulling down reruns the whole load, including clearing and reseeding the list.
        loadData();
    }
}
