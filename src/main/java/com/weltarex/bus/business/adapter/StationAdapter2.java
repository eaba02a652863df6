/*
 * Shows a list of stations where tapping one makes it the only selected entry. onItemClick clears
 * every item's flag, sets it on the tapped item and remembers that item, then redraws the list.
 * bindViewHolder then colours the chosen row blue with its check icon, and colours the rest dark
 * grey without the icon.
 */
package com.weltarex.bus.business.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltarex.bus.business.R;
import com.weltarex.bus.business.framework.adapter.ViewHolderAdapter;
import com.weltarex.bus.business.model.TaskDetailModel;

import java.util.List;

public class StationAdapter2 extends ViewHolderAdapter {
    /**
     * Null until the first click with non-null data and holder; getSelectedItem returns it as is.
     */
    private TaskDetailModel.TaskDetailItem selectedItem;

    public StationAdapter2(Context context, List items) {
        super(context, items);
    }

    @Override
    public void onItemClick(View view, Object data, int position, ViewHolder holder) {
        if(data == null || holder == null) return;

        // The raw list from getItems is treated as TaskDetailItem entries, so every item must be
        // of that type or the loop throws a ClassCastException.
        List<TaskDetailModel.TaskDetailItem> items = getItems();
        if(items != null) {
            for(TaskDetailModel.TaskDetailItem item:items) item.setSelect(false);
        }
        ((TaskDetailModel.TaskDetailItem) data).setSelect(true);
        selectedItem = (TaskDetailModel.TaskDetailItem)data;

        // A full redraw is needed because the previously selected row has to lose its highlight,
        // not just the tapped row gain one.
        notifyDataSetChanged();
    }

    public TaskDetailModel.TaskDetailItem getSelectedItem() {
        return this.selectedItem;
    }

    @Override
    public ViewHolder createViewHolder(View view) {
        StationHolder holder = new StationHolder();
        holder.stationNameView = (TextView) view.findViewById(R.id.tv_station_name);
        holder.containerLayout = (RelativeLayout) view.findViewById(R.id.ll_container);
        holder.selectIcon = (ImageView) view.findViewById(R.id.iv_select);
        return holder;
    }

    @Override
    public void bindViewHolder(ViewHolder holder, Object data, int position) {
        if(data == null || holder == null) return;

        TaskDetailModel.TaskDetailItem item = (TaskDetailModel.TaskDetailItem) data;
        StationHolder stationHolder = ((StationHolder) holder);
        stationHolder.stationNameView.setText(item.getStationName());
        bindTags(stationHolder.containerLayout, data, position, holder);
        // Both branches set the colour and the icon visibility, so a recycled row never keeps an
        // earlier row's selected look.
        if(item.isSelect()) {
            stationHolder.stationNameView.setTextColor(Color.parseColor("#2577E3"));
            stationHolder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            stationHolder.stationNameView.setTextColor(Color.parseColor("#333333"));
            stationHolder.selectIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_item_station;
    }

    private static class StationHolder extends ViewHolder {
        TextView stationNameView;
        RelativeLayout containerLayout;
        ImageView selectIcon;
    }
}
