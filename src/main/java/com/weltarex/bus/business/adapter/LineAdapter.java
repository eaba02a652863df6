/*
 * Shows a list of line records followed by one footer row that reports the paging state.
 * getItemViewType marks the last position as the footer, and onCreateViewHolder inflates a line or
 * footer layout by that type. onBindViewHolder fills line rows from items and footer rows from
 * footerState. Callers replace the data with setItems, change the footer with setFooterState,
 * which rebinds every row, and receive taps on a row's code and share areas through
 * LineClickListener.
 */
package com.weltarex.bus.business.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltarex.bus.business.R;
import com.weltarex.bus.business.model.manager.LineModel;

import ctrip.foundation.FoundationContextHolder;

import java.util.List;

public class LineAdapter extends RecyclerView.Adapter {

    private List<LineModel.LineModelSub> items;
    /**
     * Public and nullable; while it is null, taps on the code and share areas do nothing.
     */
    public LineClickListener listener;
    // 1: loading, 2: pull up to load, 3: footer hidden
    private int footerState = 2;

    private Context context;

    /**
     * View type ids returned by getItemViewType and tested again in onCreateViewHolder.
     */
    private final int lineType = 1;
    private final int footerType = 2;

    @Override
    public int getItemViewType(int position) {
        // getItemCount is items.size() + 1. With three items, position 3 is the footer and
        // positions 0 to 2 are lines; with an empty list, position 0 is the footer.
        if (position + 1 == getItemCount()) {
            return footerType;
        }
        return lineType;
    }

    public LineAdapter(List<LineModel.LineModelSub> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * Does not notify the RecyclerView, so the new list shows only after a notify call such as the
     * one inside setFooterState.
     */
    public void setItems(List<LineModel.LineModelSub> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == lineType) {
            // Line rows inflate with FoundationContextHolder.context, while the footer below
            // inflates with the parent's own context.
            View lineItem = LayoutInflater.from(FoundationContextHolder.context).inflate(R.layout.view_line_item, parent, false);
            return new LineHolder(lineItem);
        } else if (viewType == footerType) {
            View footerItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_refresh_footer, parent, false);
            return new FooterHolder(footerItem);
        }
        // Reached only for a type other than the two that getItemViewType returns.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {


        if (holder instanceof LineHolder) {
            final LineHolder lineHolder = (LineHolder) holder;
            // Line rows only exist when the list is non-empty. position indexes items directly
            // because the footer comes after all of them.
            if (items != null && items.size() > 0) {
                lineHolder.orderIdView.setText(items.get(position).getLineNumber());
                lineHolder.lineNameView.setText(items.get(position).getLineName());
                // Shows the presale period in days and the presale cut-off in minutes, each behind
                // a Chinese label.
                lineHolder.preSellView.setText("预售期：" + items.get(position).getPreSaleDays() + "天");
                lineHolder.preStopSellView.setText("提前预售：" + items.get(position).getStopTime() + "分钟");
                lineHolder.priceView.setText("¥" + items.get(position).getNormalPrice());
                lineHolder.cancelableView.setText(items.get(position).getCtripAuditStatusDesc());
                lineHolder.sendTypeView.setText(items.get(position).getLineTypeDesc());
                // Both listeners pass the tapped view, so one LineClickListener can tell the code
                // area from the share area. They also pass the position captured when the row was
                // bound.
                lineHolder.codeContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(lineHolder.codeContainer, items.get(position), position);
                        }
                    }
                });
                lineHolder.shareView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(lineHolder.shareView, items.get(position), position);
                        }
                    }
                });
            }
        } else {
            FooterHolder fHolder = (FooterHolder) holder;
            // State 1 shows the spinner and the text. State 2 hides the spinner but keeps its
            // space and shows "上拉加载". State 3 removes all three views. State 1 puts back the
            // text the footer layout was inflated with.
            switch (footerState) {
                case 1:
                    fHolder.progressBar.setVisibility(View.VISIBLE);
                    fHolder.loadingText.setVisibility(View.VISIBLE);
                    fHolder.loadingText.setText(fHolder.initialLoadingText);
                    fHolder.endContainer.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    fHolder.progressBar.setVisibility(View.INVISIBLE);
                    fHolder.loadingText.setVisibility(View.VISIBLE);
                    fHolder.loadingText.setText("上拉加载");
                    fHolder.endContainer.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    fHolder.progressBar.setVisibility(View.GONE);
                    fHolder.loadingText.setVisibility(View.GONE);
                    fHolder.endContainer.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public int getItemCount() {
        // Always one row more than the list, for the footer; items must not be null when this is
        // called.
        return this.items.size() + 1;
    }

    /**
     * Expects 1, 2 or 3; other values leave the footer as it was bound before.
     * notifyDataSetChanged rebinds every row, not only the footer.
     */
    public void setFooterState(int state) {

        footerState = state;
        notifyDataSetChanged();

    }

    public class LineHolder extends RecyclerView.ViewHolder {

        private TextView orderIdView, lineNameView, routeView, preSellView, preStopSellView, cancelableView;
        private TextView priceView, codeView, sendTypeView;
        private RelativeLayout shareView, codeContainer;

        public LineHolder(View itemView) {
            super(itemView);
            orderIdView = itemView.findViewById(R.id.tv_order_id);
            lineNameView = itemView.findViewById(R.id.tv_line_name);
            routeView = itemView.findViewById(R.id.tv_fromToStation);
            preSellView = itemView.findViewById(R.id.tv_pre_sell);
            preStopSellView = itemView.findViewById(R.id.tv_pre_stop_sell);
            priceView = itemView.findViewById(R.id.tv_price);
            sendTypeView = itemView.findViewById(R.id.tv_send_type);
            codeView = itemView.findViewById(R.id.tv_code);
            shareView = itemView.findViewById(R.id.rl_share);
            codeContainer = itemView.findViewById(R.id.rl_code);
            cancelableView = itemView.findViewById(R.id.tv_canable);
        }
    }

    /**
     * Caches the footer's spinner, text and end container so that onBindViewHolder can switch
     * between the three footer states.
     */
    private class FooterHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView loadingText;
        CharSequence initialLoadingText;
        RelativeLayout endContainer;

        FooterHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.pb_loading);
            loadingText = itemView.findViewById(R.id.tv_loading);
            // The text from the layout is kept at creation because state 2 overwrites it, and
            // state 1 needs to put it back.
            initialLoadingText = loadingText.getText();
            endContainer = itemView.findViewById(R.id.ll_end);
        }
    }

    /**
     * Replaces any earlier listener; passing null turns the clicks off.
     */
    public void setOnItemClickListener(LineClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the tapped view, the line record and its adapter position.
     */
    public interface LineClickListener {
        void onItemClick(View view, LineModel.LineModelSub model, int position);
    }
}
