/*
 * Drives the older task detail screen for schedule 101 against the replacement bus server. Each
 * test goes through openLegacy, which starts the main screen for a send date, pushes the screen,
 * waits for its title and draws the route. The test then slides the seek bar or taps views, and
 * checks both the screen and the schedule's statusCode in the server's store. That status reads 1
 * after the start and 2 after the confirmed end, and stays 0 when the start is refused. The
 * server, the activity and helpers such as top, slide and seekText come from TripSupport.
 */
package com.weltarex.bus.business.fragment;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Polyline;
import com.weltarex.bus.business.R;
import com.weltarex.bus.business.framework.AppResources;
import com.weltarex.bus.business.model.TaskModel;
import com.weltarex.bus.business.service.LocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import ctrip.android.http.HttpTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older task detail screen, pushed on the started app as MainFragment pushes the custom-line one. */
@RunWith(RobolectricTestRunner.class)
public class LegacyTaskDetailTest extends TripSupport {

    /**
     * The send date decides the lead-time check: today lets the start through, two days ahead
     * refuses it. Only the schedule id is set on the item, so the title and stops come from the
     * server's reply. The await on the title makes the steps after it act on a loaded screen.
     */
    private void openLegacy(LocalDate sendDate) throws Exception {
        startMain(sendDate);
        TaskModel.TaskModelItem item = new TaskModel.TaskModelItem();
        item.setScheduleId(101);
        activity.pushFragment(TaskDetailFragment.newInstance(item));
        // Runs the posted fragment transaction, so the screen's views exist before the await
        // starts polling them.
        shadowOf(Looper.getMainLooper()).idle();
        HttpTestSupport.await(() -> "市区-机场".equals(((TextView) top(R.id.tv_task_title)).getText().toString()));
        drawRouteAtFirstStop();
    }

    @Test
    public void theTripIsStartedAndEndedAfterTheConfirm() throws Exception {
        openLegacy(LocalDate.now());
        // The list holds three rows, one per stop of the seed schedule, and the map carries a
        // Polyline overlay.
        assertEquals(3, ((ListView) top(R.id.listview)).getAdapter().getCount());
        assertEquals("开始行程", seekText());
        assertTrue(((MapView) top(R.id.bmapView)).getMap().getOverlays().stream().anyMatch(o -> o instanceof Polyline));
        // The first slide starts the trip: the stored status becomes 1, the label turns to the
        // end-trip text and LocationService is the next started service.
        slide();
        HttpTestSupport.await(() -> server.schedules.getJSONObject(0).getIntValue("statusCode") == 1);
        HttpTestSupport.await(() -> "结束行程".equals(seekText()));
        assertEquals(LocationService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // The second slide does not end the trip at once. A confirm dialog shows while the status
        // is still 1, and only its OK button moves it to 2, shows the completed tag and sets the
        // stop request on LocationService.
        slide();
        HttpTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, server.schedules.getJSONObject(0).getIntValue("statusCode"));
        ShadowDialog.getLatestDialog().findViewById(AppResources.IdRes.btn_ok).performClick();
        HttpTestSupport.await(() -> server.schedules.getJSONObject(0).getIntValue("statusCode") == 2);
        HttpTestSupport.await(() -> "已完成".equals(((TextView) top(R.id.tv_complete_tag)).getText().toString()));
        assertTrue(LocationService.stopRequested);
    }

    @Test
    public void aTripIsNotStartedEarlierThanItsLeadTime() throws Exception {
        openLegacy(LocalDate.now().plusDays(2)); // over a day ahead at any hour
        // The slide is refused with the 30-minute lead-time toast, and the stored status stays 0.
        slide();
        assertEquals("距离发车时间30分钟才可以开始发车", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.schedules.getJSONObject(0).getIntValue("statusCode"));
    }

    @Test
    public void aStopOpensTheWebMapAndTheButtonsOpenPassengersAndTicketCheck() throws Exception {
        openLegacy(LocalDate.now());
        ListView stops = top(R.id.listview);
        // Tapping the stop at position 2 opens a dialog of map choices whose first child is the
        // web map entry. Its browser intent carries destination=latlng:31.1443,121.8083 in the
        // URI.
        stops.performItemClick(stops.getAdapter().getView(2, null, stops), 2, 2);
        TextView web = (TextView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.container)).getChildAt(0);
        assertEquals("网页地图", web.getText().toString());
        web.performClick();
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertTrue(browse.getDataString(), browse.getDataString().contains("destination=latlng:31.1443,121.8083"));

        // tv_check opens the ticket check dialog. ll_right then adds a PassagerListFragment among
        // manageFragment's child fragments.
        top(R.id.tv_check).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        top(R.id.ll_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.manageFragment.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PassagerListFragment));
    }
}
