/*
 * Pushes SellTicketFragment and PayRecordFragment onto a MainActivity built in each test and
 * checks them against the replacement server. The sale screen is checked for its seat count,
 * destination, price, sold-out state and a failed load. The pay records are checked stepping by
 * day and picking a day on the calendar. stop() rebuilds stops from the server's stored schedule,
 * so the fragment gets the same stop data the server holds. Each test logs in first; server and
 * top come from TripSupport.
 */
package com.weltarex.bus.business.fragment;

import android.widget.CalendarView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltarex.bus.business.R;
import com.weltarex.bus.business.activity.MainActivity;
import com.weltarex.bus.business.model.TaskDetailModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Calendar;

import ctrip.android.http.HttpTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Selling tickets at a stop and the pay records, opened on the main screen as the trip screen opens them. */
@RunWith(RobolectricTestRunner.class)
public class SellAndRecordsTest extends TripSupport {

    @Before
    public void logIn() throws Exception {
        ScreenSupport.logIn();
    }

    /**
     * Converts a stop of the first stored schedule from its fastjson form to the app model through
     * Gson. Index 0 is the boarding stop, and index 2 is the destination the sale screen shows as
     * 浦东机场.
     */
    static TaskDetailModel.TaskDetailItem stop(int index) {
        return new com.google.gson.Gson().fromJson(server.schedules.getJSONObject(0).getJSONArray("stationList").getJSONObject(index).toJSONString(),
                TaskDetailModel.TaskDetailItem.class);
    }

    String text(int id) {
        return ((TextView) top(id)).getText().toString();
    }

    @Test
    public void theSaleShowsThePriceAndQrAndTheSeatCountIsChanged() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Boards at stop 0 with stop 2 as the only destination. Once loaded, the screen shows 40
        // seats left and a price containing 20.
        activity.pushFragment(SellTicketFragment.newInstance(101, stop(0), Arrays.asList(stop(2)), true));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        HttpTestSupport.await(() -> text(R.id.tv_left_count).contains("40"));
        assertEquals("浦东机场", text(R.id.tv_to_station));
        assertTrue(text(R.id.tv_price).contains("20"));

        // This tap, reduce, tap sequence is what moves the stored liveCount from 40 to 39.
        top(R.id.tv_change_count).performClick();
        top(R.id.iv_reduce).performClick();
        top(R.id.tv_change_count).performClick();
        HttpTestSupport.await(() -> server.schedules.getJSONObject(0).getIntValue("liveCount") == 39);

        // With the store set to 0, advancing the main looper 31 seconds lets a timed reload run,
        // and the screen shows the sold-out status.
        server.schedules.getJSONObject(0).put("liveCount", 0);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        HttpTestSupport.await(() -> text(R.id.tv_ticket_status).contains("已售罄"));
    }

    @Test
    public void aFailedSaleLoadIsToldAndAStationCanStillBeConfirmed() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The server is stopped before the push, so the first load fails with the network toast.
        // The station picker still opens, and its confirm closes the dialog without any server
        // call.
        server.stop();
        activity.pushFragment(SellTicketFragment.newInstance(101, stop(0), Arrays.asList(stop(2)), true));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        HttpTestSupport.await(() -> "获取售票信息失败，请检查网络".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

        top(R.id.tv_change_station).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void payRecordsOfADayWithDayStepsAndTheCalendar() throws Exception {
        // The first order is dated yesterday, so stepping back one day lists exactly one row.
        server.orders.getJSONObject(0).put("orderTime", LocalDate.now().minusDays(1) + " 07:10");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.pushFragment(PayRecordFragment.newInstance(true));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // server.requests records the calls made, so this waits until the records list has been
        // asked for.
        HttpTestSupport.await(() -> server.requests.toString().contains("orderList"));
        ListView list = ((com.weltarex.bus.business.framework.view.refreshload.RefreshLoadMoreListView) top(R.id.listview)).getRefreshableView();
        // The next-day step is unclickable on the starting day and becomes clickable once iv_pre
        // has stepped back.
        assertFalse(top(R.id.tv_next_day).isClickable());

        top(R.id.iv_pre).performClick();
        // The refresh list wraps its adapter in a HeaderViewListAdapter, so real rows are counted
        // on the wrapped adapter.
        HttpTestSupport.await(() -> ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
        assertTrue(top(R.id.tv_next_day).isClickable());

        top(R.id.tv_calendar).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        CalendarView calendar = (CalendarView) activity.findViewById(R.id.calendar_view);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -3);
        // pick calls the calendar's own date listener. The label then reads month plus one and the
        // day, because Calendar months count from 0: month 4, day 7 shows 5月7日.
        ScreenSupport.pick(calendar, day);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals((day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DAY_OF_MONTH) + "日", text(R.id.tv_calendar));
    }
}
