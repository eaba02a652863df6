/*
 * Fills task list rows with the schedule number, status, bus number, line name, timing and a
 * line-type label. Timing depends on the boarding mode: a fixed-point line shows only the
 * departure, while an any-point line shows a pickup start earlier than departure plus a separate
 * departure row. The line-type label combines the line kind with either the boarding and alighting
 * modes or the station transfer direction.
 */
package com.weltarex.bus.business.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.weltarex.bus.business.R;
import com.weltarex.bus.business.framework.adapter.ViewHolderAdapter;
import com.weltarex.bus.business.framework.util.DateFormatUtil;
import com.weltarex.bus.business.model.TaskModel;
import com.weltarex.bus.business.util.DateParser;

import java.util.List;

public class TaskAdapter extends ViewHolderAdapter {

    public TaskAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    public void onItemClick(View view, Object data, int position, ViewHolder holder) {
    }

    @Override
    public ViewHolder createViewHolder(View view) {
        TaskHolder holder = new TaskHolder();
        holder.placeView = (TextView) view.findViewById(R.id.tv_place);
        holder.timeView = (TextView) view.findViewById(R.id.tv_time);
        holder.statusView = (TextView) view.findViewById(R.id.tv_status);
        holder.orderNumView = (TextView) view.findViewById(R.id.tv_order_num);
        holder.sendTimeView = (TextView) view.findViewById(R.id.tv_send_time);
        holder.lineTypeView = (TextView) view.findViewById(R.id.tv_line_type);
        holder.carNumberView = (TextView) view.findViewById(R.id.tv_car_number);
        return holder;
    }

    @Override
    public void bindViewHolder(ViewHolder holder, Object data, int position) {
        TaskModel.TaskModelItem item = (TaskModel.TaskModelItem) data;
        TaskHolder taskHolder = ((TaskHolder) holder);
        if(item == null || taskHolder == null) return;

        taskHolder.orderNumView.setText(item.getScheduleNumber());

        taskHolder.statusView.setText(item.getStatusDesc());
        // Status code 1 is shown in blue; every other code uses the text_gray1 colour resource.
        if(item.getStatusCode() == 1) {
            taskHolder.statusView.setTextColor(Color.parseColor("#2577E3"));
        } else {
            taskHolder.statusView.setTextColor(context.getResources().getColor(R.color.text_gray1));
        }
        taskHolder.carNumberView.setText(item.getBusNum());

        taskHolder.placeView.setText(item.getLineName());

        if (item.getUpLineType() == 0) {
            //固定点上车
            taskHolder.timeView.setText(item.getSendDate() + " " + item.getSendTime());
            taskHolder.sendTimeView.setVisibility(View.GONE);
        } else {
            //任意点上车
            String startTime = item.getSendDate() + " " + item.getSendTime();
            // Parses the departure as yyyy-MM-dd HH:mm and moves it back by getEarlierPickUpTime
            // minutes, converted to milliseconds. For a 08:30 departure and a value of 20, the row
            // reads 08:10 with the start-pickup suffix, and the date moves back as well when the
            // shift crosses midnight.
            long stamp = DateParser.toMillis(startTime, "yyyy-MM-dd HH:mm");
            String startStr = DateFormatUtil.format(stamp - (item.getEarlierPickUpTime() * 60 * 1000), "yyyy-MM-dd HH:mm");
            taskHolder.timeView.setText(startStr + "（开始接人）");
            // Made visible here and hidden in the fixed-point branch, so a recycled row always
            // ends up with the visibility its own mode needs.
            taskHolder.sendTimeView.setVisibility(View.VISIBLE);

            taskHolder.sendTimeView.setText(item.getSendDate() + " " + item.getSendTime() + "（正式发车）");
        }

        //线路类型显示逻辑
        String byUpFix = null;
        String byDownFix = null;
        String stationFix = null;

        // For boarding and alighting, code 0 means a fixed point and any other value means an
        // arbitrary point. For the transfer type, 0 means station pickup and anything else means
        // station drop-off.
        if (item.getUpLineType() == 0) {
            //上车固定点
            byUpFix = "固定点";
        } else {
            //上车任意点
            byUpFix = "任意点";
        }

        if (item.getDownLineType() == 0) {
            //下车固定点
            byDownFix = "固定点";
        } else {
            //下车任意点
            byDownFix = "任意点";
        }

        if (item.getTransferType() == 0) {
            //接站
            stationFix = "接站";
        } else {
            stationFix = "送站";
        }


        // For example, line type 0 with upLineType 1 and downLineType 0 reads 定制专线（任意点—固定点）. Line
        // type 2 ignores both modes and shows only the transfer direction. Any other line type
        // leaves the label as the recycled row had it.
        if (item.getLineType() == 0) {
            //定制专线
            taskHolder.lineTypeView.setText("定制专线（" + byUpFix + "—" + byDownFix + "）");
        } else if (item.getLineType() == 1) {
            //定制班线
            taskHolder.lineTypeView.setText("定制班线（" + byUpFix + "—" + byDownFix + "）");
        } else if (item.getLineType() == 2) {
            //接驳车
            taskHolder.lineTypeView.setText("接驳车（" + stationFix + "）");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_item_task;
    }

    private static class TaskHolder extends ViewHolder {
        TextView placeView;
        TextView timeView;
        TextView statusView;
        TextView orderNumView;
        TextView sendTimeView;
        TextView lineTypeView;
        TextView carNumberView;
    }
}
