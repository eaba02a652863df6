/*
 * Binds each adapter's rows from JSON parsed with Gson into the model classes and checks what the
 * row views show. List adapters are driven through getView with one FrameLayout as parent;
 * RecyclerView adapters through onCreateViewHolder and onBindViewHolder, or createHolder and
 * bindHolder, with a RecyclerView from list as parent. Clicks are performed on row views, and the
 * intents they start are read from the shadow of the context or activity passed to the adapter.
 */
package com.weltarex.bus.business.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltarex.bus.business.R;
import com.weltarex.bus.business.model.StationModel;
import com.weltarex.bus.business.model.manager.LineModel;
import com.weltarex.bus.business.model.manager.OrderMenuModel;
import com.weltarex.bus.business.model.SaleRecordModel;
import com.weltarex.bus.business.model.TaskDetailModel;
import com.weltarex.bus.business.model.TaskModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNURL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The adapters' rows, bound from models parsed as the bus server sends them, read back from the
 * views.
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterRowsTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Parent for rows built by getView; the rows are not attached to any screen.
     */
    private final FrameLayout parent = new FrameLayout(context);

    /**
     * Parent for holders; a layout manager is set so the RecyclerView is in a usable state.
     */
    private static RecyclerView list(Application context) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void taskRowsShowTheirPickupStart() {
        Gson gson = new Gson();
        // upLineType 0 shows date and send time together in blue status text, with the second time
        // line hidden.
        TaskModel.TaskModelItem fixed = gson.fromJson("{\"scheduleNumber\":\"S0101\",\"statusCode\":1,\"statusDesc\":\"进行中\","
                + "\"busNum\":\"沪A00001\",\"lineName\":\"市区-机场\",\"sendDate\":\"2019-09-03\",\"sendTime\":\"08:30\",\"upLineType\":0}", TaskModel.TaskModelItem.class);
        // upLineType 1 with earlierPickUpTime 30 starts picking up 30 minutes early: 08:30 − 30 =
        // 08:00 is shown as the start, and 08:30 moves to the send-time line.
        TaskModel.TaskModelItem anyPoint = gson.fromJson("{\"scheduleNumber\":\"S0103\",\"statusCode\":0,\"sendDate\":\"2019-09-04\","
                + "\"sendTime\":\"08:30\",\"upLineType\":1,\"earlierPickUpTime\":30}", TaskModel.TaskModelItem.class);
        TaskAdapter adapter = new TaskAdapter(context, Arrays.asList(fixed, anyPoint));

        View first = adapter.getView(0, null, parent);
        assertEquals("S0101", text(first, R.id.tv_order_num));
        assertEquals("2019-09-03 08:30", text(first, R.id.tv_time));
        assertEquals(0xFF2577E3, ((TextView) first.findViewById(R.id.tv_status)).getCurrentTextColor());
        assertEquals(View.GONE, first.findViewById(R.id.tv_send_time).getVisibility());

        View second = adapter.getView(1, null, parent);
        assertEquals("2019-09-04 08:00（开始接人）", text(second, R.id.tv_time));
        assertEquals("2019-09-04 08:30（正式发车）", text(second, R.id.tv_send_time));
    }

    @Test
    public void saleRecordRow() {
        // The row joins send date and time before the departure label, the two stations with a
        // dash, and the price after a yen sign and a space.
        SaleRecordModel.SaleOrderListItem item = new Gson().fromJson("{\"payStatusDesc\":\"已支付\",\"orderTime\":\"2019-09-03 07:10\","
                + "\"sendDate\":\"2019-09-03\",\"sendTime\":\"08:30\",\"fromStation\":\"人民广场\",\"toStation\":\"浦东机场\","
                + "\"realPaymentFee\":40.0,\"contactName\":\"张三\"}", SaleRecordModel.SaleOrderListItem.class);
        View row = new SaleRecordAdapter(context, Arrays.asList(item)).getView(0, null, parent);
        assertEquals("2019-09-03 08:30出发", text(row, R.id.tv_send_time));
        assertEquals("人民广场-浦东机场", text(row, R.id.tv_station));
        assertEquals("¥ 40.0", text(row, R.id.tv_price));
        assertEquals("付款人：张三", text(row, R.id.tv_pay));
    }

    @Test
    public void stopRowsMarkWhereBoardingTurnsToAlighting() {
        Gson gson = new Gson();
        // upDown 0 is a boarding stop and 1 an alighting stop; the dashed line is hidden on the
        // first and shown on the second.
        TaskDetailModel.TaskDetailItem up = gson.fromJson("{\"stationName\":\"人民广场\",\"remark\":\"北门\",\"upDown\":0}", TaskDetailModel.TaskDetailItem.class);
        TaskDetailModel.TaskDetailItem down = gson.fromJson("{\"stationName\":\"浦东机场\",\"remark\":\"T2\",\"upDown\":1}", TaskDetailModel.TaskDetailItem.class);
        PlaceListAdapter adapter = new PlaceListAdapter(context, Arrays.asList(up, down));

        View first = adapter.getView(0, null, parent);
        assertEquals("人民广场（北门）", text(first, R.id.tv_place));
        Spanned place = (Spanned) ((TextView) first.findViewById(R.id.tv_place)).getText();
        ForegroundColorSpan[] grey = place.getSpans(0, place.length(), ForegroundColorSpan.class);
        assertEquals(1, grey.length);
        // The station name is four characters, so the single grey span starts at index 4, covering
        // the bracketed remark.
        assertEquals(4, place.getSpanStart(grey[0]));
        assertEquals(View.GONE, first.findViewById(R.id.vitual_line).getVisibility());
        assertEquals(View.VISIBLE, adapter.getView(1, null, parent).findViewById(R.id.vitual_line).getVisibility());
    }

    @Test
    public void passengersByStationWithTheirTickets() {
        List<StationModel> stations = new Gson().fromJson("[{\"stationName\":\"人民广场\",\"fromStationName\":\"人民广场\",\"stationPassageCount\":2,"
                + "\"orderList\":[{\"ticketCount\":2,\"contactPhone\":\"13812345678\",\"toStationName\":\"浦东机场\",\"ticketList\":["
                + "{\"passengerName\":\"张三\",\"identityName\":\"身份证\",\"identityNo\":\"310101199001011234\",\"checkStatus\":\"已检\",\"checkStatusCode\":2},"
                + "{\"passengerName\":\"李四\",\"identityName\":\"身份证\",\"identityNo\":\"310101199202025678\",\"checkStatus\":\"未检\",\"checkStatusCode\":1}]}]}]",
                new TypeToken<List<StationModel>>() { }.getType());
        // A real Activity is passed because tapping a phone number starts a dial activity from it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StationAdapter adapter = new StationAdapter(activity, stations, 7);
        View row = adapter.getView(0, null, parent);
        // Positions are shown from 1, so index 0 reads 1.
        assertEquals("1", text(row, R.id.tv_position));
        assertEquals("人民广场", text(row, R.id.tv_station_name));

        ListView orders = row.findViewById(R.id.container);
        View order = orders.getAdapter().getView(0, null, orders);
        // The order shows its ticket count in brackets, the phone with its middle four digits
        // starred, and the id number with its first six and last four kept and the eight between
        // starred.
        assertEquals("(2人)", text(order, R.id.tv_passager_name));
        assertEquals("138****5678", text(order, R.id.tv_tel_num));
        assertEquals("浦东机场", text(order, R.id.tv_to_station));
        LinearLayout tickets = order.findViewById(R.id.tel_container);
        assertEquals(2, tickets.getChildCount());
        assertEquals("身份证：310101********1234", text(tickets.getChildAt(0), R.id.tv_card));
        assertEquals("已检", text(tickets.getChildAt(0), R.id.tv_ticket_status));
        assertEquals(0xFFFFFFFF, ((TextView) tickets.getChildAt(0).findViewById(R.id.tv_ticket_status)).getCurrentTextColor());
        // The second ticket is numbered 2, and its dashed line is invisible rather than gone.
        assertEquals("2", text(tickets.getChildAt(1), R.id.tv_tag_1));
        assertEquals(View.INVISIBLE, tickets.getChildAt(1).findViewById(R.id.vitual_line).getVisibility());

        // The dial intent uses the full number, not the masked one.
        order.findViewById(R.id.tv_tel_num).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals("tel:13812345678", dial.getDataString());

        // The toggle folds the station's orders away and opens them again.
        row.findViewById(R.id.tv_show_detail).performClick();
        assertEquals(View.GONE, orders.getVisibility());
        assertEquals("展开", text(row, R.id.tv_show_detail));
        row.findViewById(R.id.tv_show_detail).performClick();
        assertEquals(View.VISIBLE, orders.getVisibility());
        assertEquals("收起", text(row, R.id.tv_show_detail));

        // A folded row that is reused for a station opens again.
        row.findViewById(R.id.tv_show_detail).performClick();
        // Binding a folded row again, as a recycled convertView, must open it and reset the label.
        adapter.getView(0, row, parent);
        assertEquals(View.VISIBLE, orders.getVisibility());
        assertEquals("收起", text(row, R.id.tv_show_detail));
    }

    @Test
    public void lineRowsTellCodeFromShareAndEndWithTheFooter() {
        LineModel.LineModelSub line = new Gson().fromJson("{\"id\":9,\"lineNumber\":\"L009\",\"lineName\":\"市区-机场\",\"preSaleDays\":3,"
                + "\"stopTime\":30,\"normalPrice\":40.0,\"ctripAuditStatusDesc\":\"审核通过\",\"lineTypeDesc\":\"定制线\"}", LineModel.LineModelSub.class);
        LineAdapter adapter = new LineAdapter(Arrays.asList(line), context);
        final View[] clicked = new View[1];
        adapter.setOnItemClickListener(new LineAdapter.LineClickListener() {
            @Override
            public void onItemClick(View view, LineModel.LineModelSub model, int position) {
                clicked[0] = view;
            }
        });
        RecyclerView list = list(context);
        // Two items: the one line and the footer row.
        assertEquals(2, adapter.getItemCount());

        RecyclerView.ViewHolder lineRow = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        adapter.onBindViewHolder(lineRow, 0);
        assertEquals("市区-机场", text(lineRow.itemView, R.id.tv_line_name));
        assertEquals("预售期：3天", text(lineRow.itemView, R.id.tv_pre_sell));
        assertEquals("提前预售：30分钟", text(lineRow.itemView, R.id.tv_pre_stop_sell));
        assertEquals("¥40.0", text(lineRow.itemView, R.id.tv_price));
        // Share and code taps both reach the one listener, which gets the tapped view so the
        // caller can tell them apart.
        lineRow.itemView.findViewById(R.id.rl_share).performClick();
        assertSame(lineRow.itemView.findViewById(R.id.rl_share), clicked[0]);
        lineRow.itemView.findViewById(R.id.rl_code).performClick();
        assertSame(lineRow.itemView.findViewById(R.id.rl_code), clicked[0]);

        RecyclerView.ViewHolder footer = adapter.onCreateViewHolder(list, adapter.getItemViewType(1));
        // With footer state 2 the footer shows its pull-up label; with state 3 its end view is
        // gone.
        adapter.setFooterState(2);
        adapter.onBindViewHolder(footer, 1);
        assertEquals("上拉加载", text(footer.itemView, R.id.tv_loading));
        adapter.setFooterState(3);
        adapter.onBindViewHolder(footer, 1);
        assertEquals(View.GONE, footer.itemView.findViewById(R.id.ll_end).getVisibility());
    }

    @Test
    public void orderMenuOpensItsReactNativePage() {
        List<OrderMenuModel.OrderMenuModelSub> menus = new Gson().fromJson("[{\"MenuName\":\"待出票\"},{\"MenuName\":\"发票申请\"}]",
                new TypeToken<List<OrderMenuModel.OrderMenuModelSub>>() { }.getType());
        OrderMenuAdapter adapter = new OrderMenuAdapter(context, menus);
        // Position 1 is bound so the test sees the second menu's name and its page.
        OrderMenuAdapter.OrderMenuHolder holder = adapter.createHolder(list(context), 0);
        adapter.bindHolder(holder, 1);
        assertEquals("发票申请", text(holder.itemView, R.id.tv_menu_name));

        holder.itemView.findViewById(R.id.ll_container).performClick();
        Intent page = shadowOf(context).getNextStartedActivity();
        assertEquals(CRNBaseActivity.class.getName(), page.getComponent().getClassName());
        // The whole URL is compared, so any change to the module, type or initial page fails the
        // test.
        assertEquals("/rn_cyx/index.android.js?CRNModuleName=cyxrn&CRNType=1&reuseInstance=1&initialPage=InvoiceList",
                ((CRNURL) page.getSerializableExtra("ComponentName")).getUrl());
    }
}
