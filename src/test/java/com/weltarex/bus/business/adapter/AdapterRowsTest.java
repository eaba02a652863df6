package com.weltarex.bus.business.adapter;

import android.app.Application;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.weltarex.bus.business.R;
import com.weltarex.bus.business.model.SaleRecordModel;
import com.weltarex.bus.business.model.TaskDetailModel;
import com.weltarex.bus.business.model.TaskModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * The adapters' rows, bound from models parsed as the bus server sends them, read back from the
 * views.
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterRowsTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final FrameLayout parent = new FrameLayout(context);

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void taskRowsShowTheirPickupStart() {
        Gson gson = new Gson();
        TaskModel.TaskModelItem fixed = gson.fromJson("{\"scheduleNumber\":\"S0101\",\"statusCode\":1,\"statusDesc\":\"进行中\","
                + "\"busNum\":\"沪A00001\",\"lineName\":\"市区-机场\",\"sendDate\":\"2019-09-03\",\"sendTime\":\"08:30\",\"upLineType\":0}", TaskModel.TaskModelItem.class);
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
        TaskDetailModel.TaskDetailItem up = gson.fromJson("{\"stationName\":\"人民广场\",\"remark\":\"北门\",\"upDown\":0}", TaskDetailModel.TaskDetailItem.class);
        TaskDetailModel.TaskDetailItem down = gson.fromJson("{\"stationName\":\"浦东机场\",\"remark\":\"T2\",\"upDown\":1}", TaskDetailModel.TaskDetailItem.class);
        PlaceListAdapter adapter = new PlaceListAdapter(context, Arrays.asList(up, down));

        View first = adapter.getView(0, null, parent);
        assertEquals("人民广场（北门）", text(first, R.id.tv_place));
        Spanned place = (Spanned) ((TextView) first.findViewById(R.id.tv_place)).getText();
        ForegroundColorSpan[] grey = place.getSpans(0, place.length(), ForegroundColorSpan.class);
        assertEquals(1, grey.length);
        assertEquals(4, place.getSpanStart(grey[0]));
        assertEquals(View.GONE, first.findViewById(R.id.vitual_line).getVisibility());
        assertEquals(View.VISIBLE, adapter.getView(1, null, parent).findViewById(R.id.vitual_line).getVisibility());
    }
}
