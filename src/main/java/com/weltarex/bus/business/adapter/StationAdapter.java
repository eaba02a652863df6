/*
 * Lists stations, each with a name, a 1-based index and an expandable nested list of that
 * station's orders, shown through a PassengerAdapter. bindViewHolder builds a new PassengerAdapter
 * for each station and resets the row to expanded. onItemClick collapses or expands the nested
 * list, its divider and the toggle label when tv_show_detail is the tapped view. clear also clears
 * the nested adapter.
 */
package com.weltarex.bus.business.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltarex.bus.business.R;
import com.weltarex.bus.business.framework.adapter.ViewHolderAdapter;
import com.weltarex.bus.business.model.StationModel;
import com.weltarex.bus.business.view.ShowListView;

import java.util.List;

public class StationAdapter extends ViewHolderAdapter {

    /**
     * Holds only the PassengerAdapter from the most recent bind, so clear reaches that one and no
     * earlier ones.
     */
    private PassengerAdapter detailAdapter;
    /**
     * Passed unchanged to each nested PassengerAdapter.
     */
    private int mode;

    public StationAdapter(Context context, List items, int mode) {
        super(context, items);
        this.mode = mode;
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_passager_item;
    }

    private static class StationHolder extends ViewHolder {
        ShowListView innerList;
        TextView toggleView;
        TextView stationNameView;
        RelativeLayout itemContainer;
        View lineView;
        TextView positionView;
    }

    @Override
    public void onItemClick(View view, Object item, int position, ViewHolder viewHolder) {
        StationModel stationModel = (StationModel) item;
        StationHolder holder = (StationHolder) viewHolder;
        // Taps on any view other than the toggle are ignored.
        if (view.getId() == R.id.tv_show_detail) {
            // A visible list collapses, with the open icon and "展开"; any other visibility expands
            // it, with the close icon and "收起". The divider line follows the list.
            if (holder.innerList.getVisibility() == View.VISIBLE) {
                holder.innerList.setVisibility(View.GONE);
                setToggleLabel(context.getResources().getDrawable(R.drawable.icon_open), holder.toggleView, "展开");
                holder.lineView.setVisibility(View.GONE);
            } else {
                holder.innerList.setVisibility(View.VISIBLE);
                setToggleLabel(context.getResources().getDrawable(R.drawable.icon_close), holder.toggleView, "收起");
                holder.lineView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void clear() {
        super.clear();
        if (detailAdapter != null) {
            detailAdapter.clear();
        }
    }

    @Override
    public void addItems(List items) {
        super.addItems(items);
    }

    public void setToggleLabel(Drawable drawable, TextView view, String text) {
        // setCompoundDrawables draws nothing unless bounds are set, so the drawable is given its
        // minimum intrinsic size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        view.setCompoundDrawables(null, null, drawable, null);
        view.setText(text);
    }

    @Override
    public ViewHolder createViewHolder(View view) {
        StationHolder holder = new StationHolder();
        holder.innerList = (ShowListView) view.findViewById(R.id.container);
        holder.toggleView = (TextView) view.findViewById(R.id.tv_show_detail);
        holder.stationNameView = (TextView) view.findViewById(R.id.tv_station_name);
        holder.itemContainer = (RelativeLayout) view.findViewById(R.id.item_container);
        holder.lineView = view.findViewById(R.id.view_line);
        holder.positionView = (TextView) view.findViewById(R.id.tv_position);
        return holder;
    }

    @Override
    public void bindViewHolder(ViewHolder viewHolder, Object item, int position) {
        StationHolder holder = (StationHolder) viewHolder;
        StationModel station = (StationModel)item;
        holder.stationNameView.setText(station.getFromStationName());
        bindTags(holder.toggleView, item, position, viewHolder);
        // Nested rows always show the contact fields and hide the report labels.
        detailAdapter = new PassengerAdapter(context, station.getOrderList(), mode, false, true);
        holder.innerList.setAdapter(detailAdapter);
        detailAdapter.notifyDataSetChanged();
        // Shows a 1-based index, so position 0 shows "1".
        holder.positionView.setText(position+1+"");
        // Every bind resets the row to expanded, so a collapsed row expands again once it is
        // rebound or recycled.
        holder.lineView.setVisibility(View.VISIBLE);
        holder.innerList.setVisibility(View.VISIBLE);
        setToggleLabel(context.getResources().getDrawable(R.drawable.icon_close), holder.toggleView, "收起");
    }
}
