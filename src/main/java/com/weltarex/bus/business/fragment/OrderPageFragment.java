/*
 * Shows the order page as a vertical list of three fixed menu entries rendered by
 * OrderMenuAdapter. initUi sets the title and gives the RecyclerView a LinearLayoutManager.
 * loadData then builds the entries in menuItems and attaches the adapter, so the list stays empty
 * until loadData runs. Clicks on the fragment itself do nothing.
 */
package com.weltarex.bus.business.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.weltarex.bus.business.R;
import com.weltarex.bus.business.adapter.OrderMenuAdapter;
import com.weltarex.bus.business.model.manager.OrderMenuModel;

import java.util.ArrayList;
import java.util.List;

public class OrderPageFragment extends BaseFragment2 {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ry_menu_list)
    RecyclerView ryMenuList;

    private OrderMenuAdapter orderAdapter;

    /**
     * Appended to by loadData and handed to the adapter; nothing here removes entries from it.
     */
    private List<OrderMenuModel.OrderMenuModelSub> menuItems = new ArrayList<>();


    public static OrderPageFragment newInstance() {
        OrderPageFragment fra = new OrderPageFragment();
        Bundle args = new Bundle();
        fra.setArguments(args);
        return fra;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {

        super.initUi(savedInstanceState);
        tvTitle.setText("订单");
        initRecyclerView();

    }

    public void initRecyclerView() {
        LinearLayoutManager ms = new LinearLayoutManager(getActivity());
        ryMenuList.setLayoutManager(ms);

    }

    @Override
    protected void loadData() {
        // Entries are added in display order, so these three names appear from top to bottom.
        OrderMenuModel.OrderMenuModelSub subNotPrint = new OrderMenuModel.OrderMenuModelSub();
        subNotPrint.setMenuName("待出票");
        menuItems.add(subNotPrint);

        OrderMenuModel.OrderMenuModelSub subNotCallCar = new OrderMenuModel.OrderMenuModelSub();
        subNotCallCar.setMenuName("待派车");
        menuItems.add(subNotCallCar);

        OrderMenuModel.OrderMenuModelSub subNotApply = new OrderMenuModel.OrderMenuModelSub();
        subNotApply.setMenuName("发票申请");
        menuItems.add(subNotApply);


        // A new adapter is created on each loadData call, wrapping the same menuItems list.
        orderAdapter = new OrderMenuAdapter(getActivity(), menuItems);
        ryMenuList.setAdapter(orderAdapter);
    }

    @Override
    public int getContainerLayoutId() {
        return R.layout.fra_page_order;
    }

    @Override
    public void onClick(View v) {

    }

}
