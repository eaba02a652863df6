/*
 * Binds the home page summary and shortcut menu. bind writes the sale amount, order count and
 * ticket count into three text views. The holder itself is the click handler for seven shortcut
 * layouts and two text views. Each shortcut calls openCrnPage with a page URL that differs only in
 * its initialPage parameter. openCrnPage wraps that URL in a CRNURL and starts CRNBaseActivity
 * with it. The two text views open an explanatory dialog instead.
 */
package com.weltarex.bus.business.mainpage.holder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltarex.bus.business.R;
import com.weltarex.bus.business.framework.dialog.ConfirmDialog;
import com.weltarex.bus.business.model.mainpage.MenuEntity;

import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNURL;

public class MenuViewHolder extends BaseViewHolder<MenuEntity> implements View.OnClickListener {

    private LinearLayout waitToTicketLayout;
    private LinearLayout waitSendCarLayout;
    private LinearLayout newOrderLayout;
    private LinearLayout travelListLayout;
    private LinearLayout refundTicketLayout;
    private LinearLayout scheduleListLayout;
    private LinearLayout invoiceLayout;
    private TextView saleAmountText;
    private TextView userCountText;
    private TextView ticketCountText;
    private TextView newOrderText;
    private TextView waitToTicketText;
    private TextView refundOrderText;
    private TextView waitTicketText;
    private TextView lessThreeDayText;
    private TextView lessTenDayText;
    private TextView scheduleListText;
    private TextView travelListText;
    private TextView invoiceText;
    private TextView hintText;
    private TextView todaySellCountTagText;

    public MenuViewHolder(Context context, View itemView) {
        super(context, itemView);

        // Every clickable view registers this holder, so onClick tells them apart by view id
        // alone.
        waitToTicketLayout = itemView.findViewById(R.id.ll_wait_to_ticket);
        waitToTicketLayout.setOnClickListener(this);

        waitSendCarLayout = itemView.findViewById(R.id.ll_wait_send_car);
        waitSendCarLayout.setOnClickListener(this);
        newOrderLayout = itemView.findViewById(R.id.ll_new_order);
        newOrderLayout.setOnClickListener(this);
        travelListLayout = itemView.findViewById(R.id.ll_travel_list);
        travelListLayout.setOnClickListener(this);
        refundTicketLayout = itemView.findViewById(R.id.ll_refund_ticket);
        refundTicketLayout.setOnClickListener(this);
        scheduleListLayout = itemView.findViewById(R.id.ll_scheduleList);
        scheduleListLayout.setOnClickListener(this);
        invoiceLayout = itemView.findViewById(R.id.ll_invoice);
        invoiceLayout.setOnClickListener(this);
        saleAmountText = itemView.findViewById(R.id.tv_sell_count);
        userCountText = itemView.findViewById(R.id.user_count);
        ticketCountText = itemView.findViewById(R.id.tv_ticket_count);
        newOrderText = itemView.findViewById(R.id.tv_new_order);
        waitToTicketText = itemView.findViewById(R.id.tv_wait_to_ticket);
        refundOrderText = itemView.findViewById(R.id.tv_refund_order);
        waitTicketText = itemView.findViewById(R.id.tv_wait_ticket);
        lessThreeDayText = itemView.findViewById(R.id.tv_less_three_day);
        lessTenDayText = itemView.findViewById(R.id.tv_less_ten_day);
        scheduleListText = itemView.findViewById(R.id.tv_shedule_list);
        travelListText = itemView.findViewById(R.id.tv_travel_list);
        invoiceText = itemView.findViewById(R.id.tv_invoice);
        hintText = itemView.findViewById(R.id.tv_hint);
        // The hint text and the today-sales tag both lead to the same dialog in onClick.
        hintText.setOnClickListener(this);
        todaySellCountTagText = itemView.findViewById(R.id.tv_today_sell_count_tag);
        todaySellCountTagText.setOnClickListener(this);
    }

    @Override
    public void bind(MenuEntity menuEntity) {
        // A null entity or null data returns early, so a recycled holder keeps whatever values it
        // showed before.
        if (menuEntity == null || menuEntity.getData() == null) {
            return;
        }
        // Appending "" turns each value into text. An int passed straight to setText would be
        // treated as a string resource id.
        saleAmountText.setText(menuEntity.getData().getSaleAmount() + "");
        userCountText.setText(menuEntity.getData().getOrderCount() + "");
        ticketCountText.setText(menuEntity.getData().getTicketCount() + "");
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.tv_today_sell_count_tag:
            case R.id.tv_hint:
                // The message says the figure counts only today's settled sales, may change after
                // refunds, excludes platform refunds, and is for reference only.
                new ConfirmDialog(context)
                        .setMessage("仅统计今日销售结算金额，如果有退款则数据会发生变化，平台退款的金额暂不算在数据里，数据仅供参考")
                        .show();
                break;
            case R.id.ll_wait_to_ticket:
                // All seven URLs share the same module name, CRNType=1 and reuseInstance=1; only
                // initialPage selects the screen.
                openCrnPage("/rn_cyx/index.android.js?CRNModuleName=cyxrn&CRNType=1&reuseInstance=1&initialPage=WaitToTicket");
                break;
            case R.id.ll_wait_send_car:
                openCrnPage("/rn_cyx/index.android.js?CRNModuleName=cyxrn&CRNType=1&reuseInstance=1&initialPage=WaitForCar");
                break;
            case R.id.ll_new_order:
                openCrnPage("/rn_cyx/index.android.js?CRNModuleName=cyxrn&CRNType=1&reuseInstance=1&initialPage=NewOrder");
                break;
            case R.id.ll_travel_list:
                openCrnPage("/rn_cyx/index.android.js?CRNModuleName=cyxrn&CRNType=1&reuseInstance=1&initialPage=TravelList");
                break;
            case R.id.ll_refund_ticket:
                openCrnPage("/rn_cyx/index.android.js?CRNModuleName=cyxrn&CRNType=1&reuseInstance=1&initialPage=RefundOrder");
                break;
            case R.id.ll_scheduleList:
                openCrnPage("/rn_cyx/index.android.js?CRNModuleName=cyxrn&CRNType=1&reuseInstance=1&initialPage=ScheduleList");
                break;
            case R.id.ll_invoice:
                openCrnPage("/rn_cyx/index.android.js?CRNModuleName=cyxrn&CRNType=1&reuseInstance=1&initialPage=InvoiceList");
                break;
        }
    }

    /**
     * The CRNURL is passed to CRNBaseActivity under the extra key "ComponentName".
     * FLAG_ACTIVITY_NEW_TASK is required by Android when an activity is started from a
     * non-Activity context, and the holder's context is not guaranteed to be one.
     */
    private void openCrnPage(String url) {
        CRNURL crnURL = new CRNURL(url);

        Intent intent = new Intent(this.context, CRNBaseActivity.class);
        intent.putExtra("ComponentName", crnURL);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }
}
