/*
 * Binds sale order records into list rows, each showing payment status, order time, departure date
 * and time, the from–to station pair, the amount paid and the payer's name. The adapter is typed
 * as ViewHolderAdapter of SaleOrderListItem, so the bind hook receives typed items. Tapping a row
 * does nothing.
 */
package com.weltarex.bus.business.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.weltarex.bus.business.R;
import com.weltarex.bus.business.framework.adapter.ViewHolderAdapter;
import com.weltarex.bus.business.model.SaleRecordModel;

import java.util.List;

public class SaleRecordAdapter extends ViewHolderAdapter<SaleRecordModel.SaleOrderListItem> {

    public SaleRecordAdapter(Context context, List<SaleRecordModel.SaleOrderListItem> items) {
        super(context, items);
    }

    @Override
    public void onItemClick(View view, SaleRecordModel.SaleOrderListItem item, int position, ViewHolder holder) {

    }

    @Override
    public ViewHolder createViewHolder(View view) {
        SaleRecordHolder holder = new SaleRecordHolder();
        holder.statusView = (TextView) view.findViewById(R.id.tv_status);
        holder.sendTimeView = (TextView) view.findViewById(R.id.tv_send_time);
        holder.stationView = (TextView) view.findViewById(R.id.tv_station);
        holder.payView = (TextView) view.findViewById(R.id.tv_pay);
        holder.priceView = (TextView) view.findViewById(R.id.tv_price);
        holder.orderTimeView = (TextView) view.findViewById(R.id.tv_order_time);
        return holder;
    }

    @Override
    public void bindViewHolder(ViewHolder holder, SaleRecordModel.SaleOrderListItem item, int position) {
        // A null item or holder returns without touching the row's views, so they keep whatever a
        // recycled row last showed.
        if(item == null || holder == null) return;

        SaleRecordHolder saleRecordHolder = ((SaleRecordHolder) holder);
        saleRecordHolder.statusView.setText(item.getPayStatusDesc());
        // Labels are in Chinese. The order time gets a prefix, and the departure line is built
        // from the send date and time followed by the word for departs, for example "D T出发". The
        // stations are joined with a hyphen, the paid amount follows a yuan sign, and the contact
        // name gets a payer prefix.
        saleRecordHolder.orderTimeView.setText("下单时间：" + item.getOrderTime());
        saleRecordHolder.sendTimeView.setText(item.getSendDate() + " " + item.getSendTime() + "出发");
        saleRecordHolder.stationView.setText(item.getFromStation() + "-" + item.getToStation());

        saleRecordHolder.priceView.setText("¥ " + item.getRealPaymentFee());
        saleRecordHolder.payView.setText("付款人：" + item.getContactName());
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_sale_record_item;
    }

    private static class SaleRecordHolder extends ViewHolder {
        TextView statusView;
        TextView sendTimeView;
        TextView stationView;
        TextView payView;
        TextView priceView;
        TextView orderTimeView;
    }
}
