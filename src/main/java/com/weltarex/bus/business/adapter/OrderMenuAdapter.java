/*
 * Renders order menu entries, each with a name, a colored round marker and a hint area.
 * createHolder inflates view_order_menu_item. bindHolder sets the name and cycles the marker
 * background through three drawables. It also wires two taps keyed on the menu name: the row opens
 * a React Native page through openRnPage, and the hint area shows an explanatory ConfirmDialog.
 */
package com.weltarex.bus.business.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltarex.bus.business.R;
import com.weltarex.bus.business.framework.dialog.ConfirmDialog;
import com.weltarex.bus.business.model.manager.OrderMenuModel;

import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNURL;
import ctrip.foundation.FoundationContextHolder;

import java.util.List;

public class OrderMenuAdapter extends RecyclerView.Adapter {

    private List<OrderMenuModel.OrderMenuModelSub> menus;
    private Context context;

    /**
     * Indexed with position % 3, so positions 0, 1, 2, 3 get orange, grey, blue, orange.
     */
    private int[] iconBackgrounds = new int[]{R.drawable.bg_round_orange, R.drawable.bg_round_grey, R.drawable.bg_round_blue};

    @Override
    public int getItemCount() {
        // menus must not be null here, even though bindHolder guards against null.
        return menus.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        bindHolder((OrderMenuHolder) holder, position);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public OrderMenuAdapter(Context context, List<OrderMenuModel.OrderMenuModelSub> menus) {
        this.menus = menus;
        this.context = context;
    }


    public class OrderMenuHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private LinearLayout container, hintContainer;
        private TextView hintView;
        private View roundView;

        public OrderMenuHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_menu_name);
            container = itemView.findViewById(R.id.ll_container);
            hintView = itemView.findViewById(R.id.tv_hint);
            hintContainer = itemView.findViewById(R.id.ll_hint);
            roundView = itemView.findViewById(R.id.view_round);
        }
    }

    @NonNull
    public OrderMenuHolder createHolder(@NonNull final ViewGroup parent, int viewType) {

        // Inflating against the parent with attachToRoot false gives the row layout params from
        // the RecyclerView without adding it yet.
        View view = LayoutInflater.from(FoundationContextHolder.context).inflate(R.layout.view_order_menu_item, parent, false);
        OrderMenuHolder holder = new OrderMenuHolder(view);
        return holder;
    }

    public void bindHolder(@NonNull final OrderMenuHolder holder, final int position) {
        // Leaves the holder unbound when there is no list or the position is past its end.
        if (menus == null || menus.size() <= position) {
            return;
        }
        holder.nameView.setText(menus.get(position).getMenuName());
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names must match exactly: "待出票", "待派车" and "发票申请" open WaitToTicket, WaitForCar
                // and InvoiceList. Any other name makes the tap do nothing.
                if (menus.get(position).getMenuName().equals("待出票")) {
                    openRnPage("/rn_cyx/index.android.js?CRNModuleName=cyxrn&CRNType=1&reuseInstance=1&initialPage=WaitToTicket");
                } else if (menus.get(position).getMenuName().equals("待派车")) {
                    openRnPage("/rn_cyx/index.android.js?CRNModuleName=cyxrn&CRNType=1&reuseInstance=1&initialPage=WaitForCar");
                } else if (menus.get(position).getMenuName().equals("发票申请")) {
                    openRnPage("/rn_cyx/index.android.js?CRNModuleName=cyxrn&CRNType=1&reuseInstance=1&initialPage=InvoiceList");
                }
            }
        });
        holder.hintContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same three names select a dialog text explaining what that count includes;
                // other names show nothing.
                if (menus.get(position).getMenuName().equals("待出票")) {
                    new ConfirmDialog(context).setMessage("所有等待人工出票的订单统计（只有人工出票的才显示此行状态）").show();
                } else if (menus.get(position).getMenuName().equals("待派车")) {
                    new ConfirmDialog(context).setMessage("所有未到发车时间、未派车辆的订单统计").show();
                } else if (menus.get(position).getMenuName().equals("发票申请")) {
                    new ConfirmDialog(context).setMessage("所有待处理的的发票申请数统计").show();
                }
            }
        });
        holder.roundView.setBackgroundResource(iconBackgrounds[position % 3]);
    }

    /**
     * Sends the bundle path to CRNBaseActivity as a CRNURL in the "ComponentName" extra. The
     * new-task flag lets a non-Activity context start it.
     */
    private void openRnPage(String uri) {
        CRNURL crnurl = new CRNURL(uri);
        Intent rnIntent = new Intent(context, CRNBaseActivity.class);
        rnIntent.putExtra("ComponentName", crnurl);
        rnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(rnIntent);
    }
}
