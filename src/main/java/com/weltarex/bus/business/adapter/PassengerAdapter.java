/*
 * Binds order records to rows of view_order_item through the ViewHolderAdapter framework, nesting
 * one inflated ticket view for each passenger ticket. createViewHolder caches the row's views.
 * bindViewHolder fills the ticket count, a masked contact phone that opens the dialer when tapped,
 * and the destination, then rebuilds the ticket list on every bind. maskPhone and maskIdNumber
 * shorten personal numbers for display. The constructor flags decide whether report labels and
 * contact fields are shown.
 */
package com.weltarex.bus.business.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltarex.bus.business.R;
import com.weltarex.bus.business.framework.adapter.ViewHolderAdapter;
import com.weltarex.bus.business.model.OrderModel;
import com.weltarex.bus.business.model.TicketModel;

import java.util.List;

public class PassengerAdapter extends ViewHolderAdapter {
    private int mode;
    private boolean showReport;
    private boolean showContact;
    /**
     * Holds the ticket view most recently inflated; each pass of the ticket loop replaces it.
     */
    RelativeLayout currentTicketView;

    public PassengerAdapter(Context context, List list, int mode, boolean showReport, boolean showContact) {
        super(context, list);
        this.mode = mode;
        this.showReport = showReport;
        this.showContact = showContact;
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_order_item;
    }

    private static class PassengerHolder extends ViewHolder {
        TextView ticketCountView;
        TextView phoneView;
        LinearLayout ticketsContainer;
        TextView toStationView;
        View dividerView;
        TextView downTagView;
    }

    @Override
    public ViewHolder createViewHolder(View view) {
        PassengerHolder holder = new PassengerHolder();
        holder.ticketCountView = (TextView) view.findViewById(R.id.tv_passager_name);
        holder.phoneView = (TextView) view.findViewById(R.id.tv_tel_num);
        holder.ticketsContainer = (LinearLayout) view.findViewById(R.id.tel_container);
        holder.toStationView = (TextView) view.findViewById(R.id.tv_to_station);
        holder.dividerView = view.findViewById(R.id.vitual_line);
        holder.downTagView = (TextView) view.findViewById(R.id.tv_down_tag);
        return holder;
    }

    @Override
    public void onItemClick(View view, Object item, int position, ViewHolder vHolder) {
    }

    @Override
    public void bindViewHolder(ViewHolder viewHolder, Object item, int position) {
        final PassengerHolder holder = (PassengerHolder) viewHolder;
        final OrderModel order = (OrderModel) item;
        // A null item leaves the row exactly as it was last bound.
        if (order == null) {
            return;
        }
        holder.ticketCountView.setText("(" + order.getTicketCount() + "人)");
        holder.phoneView.setText(maskPhone(order.getContactPhone()));
        holder.dividerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        holder.phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialer receives the unmasked number, not the masked text shown in phoneView.
                checkMainThread(order.getContactPhone());
            }
        });

        // These views are only hidden here; nothing in this method makes them visible again.
        if (!showContact) {
            holder.toStationView.setVisibility(View.GONE);
            holder.downTagView.setVisibility(View.GONE);
        }

        holder.toStationView.setText(order.getToStationName());
        // Rows are reused, so the previous order's ticket views are removed before this order's
        // tickets are added; otherwise the tickets would pile up.
        if (holder.ticketsContainer.getChildCount() != 0) {
            holder.ticketsContainer.removeAllViews();
        }
        // Counts from 1. The count is shown as each ticket's tag and is compared with the list
        // size to find the last ticket.
        int ticketCnt = 0;
        if (order.getTicketList() != null) {
            for (TicketModel ticket : order.getTicketList()) {
                ticketCnt++;
                currentTicketView = (RelativeLayout) View.inflate(context, R.layout.view_item_ticket, null);
                View dividerView = currentTicketView.findViewById(R.id.vitual_line);
                TextView ticketStatus = (TextView) currentTicketView.findViewById(R.id.tv_ticket_status);
                ticketStatus.setText(ticket.getCheckStatus());
                ((TextView) currentTicketView.findViewById(R.id.tv_name)).setText(ticket.getPassengerName());
                ((TextView) currentTicketView.findViewById(R.id.tv_card)).setText(ticket.getIdentityName() + "：" + maskIdNumber(ticket.getIdentityNo()));
                TextView reportView = (TextView) currentTicketView.findViewById(R.id.tv_error_report);
                ((TextView) currentTicketView.findViewById(R.id.tv_tag_1)).setText(ticketCnt + "");
                // INVISIBLE keeps the report label's space, so the ticket layout does not shift.
                if (!showReport) {
                    reportView.setVisibility(View.INVISIBLE);
                }
                // Code 2 gives the checked style with white text and an orange report label, and
                // code 1 gives the plain style with grey text. Any other code keeps the styling
                // from the inflated layout.
                if (ticket.getCheckStatusCode() == 2) {
                    ticketStatus.setBackgroundResource(R.drawable.bg_check_ticket_status_checked);
                    ticketStatus.setTextColor(context.getResources().getColor(R.color.white));
                    reportView.setBackgroundResource(R.drawable.bg_passager_list_report);
                    reportView.setTextColor(Color.parseColor("#FF9913"));
                } else if (ticket.getCheckStatusCode() == 1) {
                    ticketStatus.setBackgroundResource(R.drawable.bg_check_ticket_status);
                    ticketStatus.setTextColor(context.getResources().getColor(R.color.color4));
                    reportView.setBackgroundResource(R.drawable.bg_check_ticket_status);
                    reportView.setTextColor(Color.parseColor("#999999"));
                }
                dividerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                holder.ticketsContainer.addView(currentTicketView);
                // The last ticket has no divider below it
                if (ticketCnt == order.getTicketList().size()) {
                    dividerView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * ACTION_DIAL with a "tel:" URI opens the dialer with the number filled in and does not place
     * the call.
     */
    public void checkMainThread(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        context.startActivity(intent);
    }

    /**
     * Keeps the first 6 and the last 4 characters around eight asterisks, so an 18-character
     * number stays 18 long. A null value or one shorter than 6 throws inside the try, and an empty
     * string is returned.
     */
    public String maskIdNumber(String left) {
        String masked = "";
        try {
            masked = left.substring(0, 6) + "********" + left.substring(left.length() - 4, left.length());
        } catch (Exception e) {

        }
        return masked;
    }

    public String maskPhone(String left) {
        String masked = "";
        // Null, or a number too short for both kept ends, is returned as is. Other numbers keep
        // their first 3 and last 4 characters around "****", so 11 digits stay 11 long.
        if (left == null || left.length() < 7) {
            return left;
        }
        // A 7-character input such as "1234567" becomes "123****4567", 11 characters, because the
        // kept ends overlap.
        masked = left.substring(0, 3) + "****" + left.substring(left.length() - 4, left.length());
        return masked;
    }
}
