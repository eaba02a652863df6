/*
 * Opens the tasks tab of a fresh MainActivity after dating the first two stored schedules today
 * and the third tomorrow, so today lists two rows and tomorrow one. The tests step days, open the
 * completed list, pick a calendar day, and restart with the server stopped. Each time they poll
 * rows() until the list shows the expected count. The company phone saved under "constact" and the
 * two rows are both checked to be there while the server is down.
 */
package com.weltarex.bus.business.fragment;

import android.os.Looper;
import android.widget.CalendarView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.weltarex.bus.business.R;
import com.weltarex.bus.business.activity.MainActivity;
import com.weltarex.bus.business.framework.util.SpUtil;
import com.weltarex.bus.business.framework.view.refreshload.RefreshLoadMoreListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.Calendar;

import ctrip.android.http.HttpTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The day's tasks on the tasks tab, from the app's main screen against the replacement bus server. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest extends TripSupport {

    /** On a fresh store, today's and tomorrow's tasks, and the tasks tab opened. */
    @Before
    public void openTasks() throws Exception {
        // Dates are written before the login and the tab opening, so the first list request
        // already sees them.
        server.schedules.getJSONObject(0).put("sendDate", LocalDate.now().toString());
        server.schedules.getJSONObject(1).put("sendDate", LocalDate.now().toString());
        server.schedules.getJSONObject(2).put("sendDate", LocalDate.now().plusDays(1).toString());
        ScreenSupport.logIn();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // ll_task opens the tasks tab, and the idle runs its posted fragment work.
        activity.findViewById(R.id.ll_task).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows of the task list on top (the last one pushed). */
    int rows() {
        RefreshLoadMoreListView list = top(R.id.listview);
        ListAdapter adapter = list.getRefreshableView().getAdapter();
        // The refresh list wraps its adapter with header and footer views, so rows are counted on
        // the wrapped adapter.
        return ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount();
    }

    @Test
    public void todaysTasksAreListedTheCompanyPhoneStoredAndKeptForWhenTheServerIsDown() throws Exception {
        HttpTestSupport.await(() -> rows() == 2);
        // The phone is read back from SpUtil under the key spelled exactly "constact".
        HttpTestSupport.await(() -> "4000000000".equals(SpUtil.getInstance(RuntimeEnvironment.getApplication()).getString("constact")));

        // With the server stopped, a new MainActivity must still list the same two rows.
        server.stop();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.ll_task).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HttpTestSupport.await(() -> rows() == 2);
    }

    @Test
    public void daysStepForwardButNotBeforeToday() throws Exception {
        HttpTestSupport.await(() -> rows() == 2);
        // Today is the lower bound: the previous-day step is unclickable today and becomes
        // clickable on tomorrow, whose single schedule gives one row.
        assertFalse(top(R.id.tv_last_day).isClickable());
        top(R.id.tv_next_day).performClick();
        HttpTestSupport.await(() -> rows() == 1);
        assertTrue(top(R.id.tv_last_day).isClickable());
        top(R.id.tv_last_day).performClick();
        HttpTestSupport.await(() -> rows() == 2);
        assertFalse(top(R.id.tv_last_day).isClickable());
    }

    @Test
    public void theCompletedListStopsAtToday() throws Exception {
        HttpTestSupport.await(() -> rows() == 2);
        // ll_right opens the completed list, titled 已完成任务. It shows one row here, and it can step
        // back but not forward from today.
        activity.findViewById(R.id.ll_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HttpTestSupport.await(() -> rows() == 1);
        assertEquals("已完成任务", ((TextView) top(R.id.tv_title)).getText().toString());
        assertFalse(top(R.id.tv_next_day).isClickable());
        assertTrue(top(R.id.tv_last_day).isClickable());
    }

    @Test
    public void aDayPickedOnTheCalendarIsListed() throws Exception {
        HttpTestSupport.await(() -> rows() == 2);
        top(R.id.tv_calendar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CalendarView calendar = activity.findViewById(R.id.calendar_view);
        // Picking tomorrow lists one row. The label reads month plus one, then the day: Calendar
        // month 0, day 15 shows 1月15日. iv_pre is clickable because the day is after today.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        ScreenSupport.pick(calendar, day);
        shadowOf(Looper.getMainLooper()).idle();
        HttpTestSupport.await(() -> rows() == 1);
        assertEquals((day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DAY_OF_MONTH) + "日", ((TextView) top(R.id.tv_calendar)).getText().toString());
        assertTrue(activity.findViewById(R.id.iv_pre).isClickable());
    }
}
