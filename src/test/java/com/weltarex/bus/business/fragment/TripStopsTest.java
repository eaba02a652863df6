/*
 * Drives the trip screen past its start to check how stops are chosen and shown: picking a stop
 * from the panel list or the stop list dialog, the refusals for a bad pick, the navigation
 * targets, reopening the dialog, and the distance banner. Each test edits the seeded schedule on
 * the server before openTrip loads it, so those edits only count when made first. The start and
 * slide helpers then move the trip on, and await polls until the screen or the server shows the
 * outcome of a request.
 */
package com.weltarex.bus.business.fragment;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.weltarex.bus.business.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.time.Duration;

import ctrip.android.http.HttpTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The trip's stops: an any-point stop picked from the list, navigation, the stop list dialog, the distance banner. */
@RunWith(RobolectricTestRunner.class)
public class TripStopsTest extends TripSupport {

    /**
     * Reads the last view carrying the id, which is the one on top when a dialog or panel repeats
     * that id.
     */
    String text(int id) {
        return ((TextView) top(id)).getText().toString();
    }

    /**
     * Starts the trip with a full slide, then waits, because the seek text turns to the arrival
     * label only after the start request comes back.
     */
    void start() throws Exception {
        slide();
        HttpTestSupport.await(() -> "我已到站".equals(seekText()));
    }

    /** Taps a stop of the list, on the panel or in the stop list dialog. */
    void pick(ListView list, int position) {
        // Builds the row from the adapter and clicks it with its position as both position and id;
        // idling the main looper then runs the handlers and any toast or dialog the click posts,
        // so the asserts read the result.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    ListView stopList() {
        // The check-all link opens the dialog, and its list is looked up in the newest dialog
        // rather than the activity, which holds another list with the same id.
        top(R.id.tv_check_all_station).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.lv_station_list_for_line);
    }

    @Test
    public void theAnyPointDropOffIsPickedFromTheStopList() throws Exception {
        // Status 1 with both earlier stops marked arrived puts the trip mid-route, so the seek bar
        // offers the next stop rather than the start.
        server.schedules.getJSONObject(0).put("statusCode", 1);
        server.schedules.getJSONObject(0).put("downLineType", 1);
        stops().getJSONObject(0).put("realArriveTime", "2019-09-03 08:30");
        stops().getJSONObject(1).put("realArriveTime", "2019-09-03 08:50");
        openTrip();
        assertEquals("下一站", seekText());
        assertEquals("世纪公园（东门）", text(R.id.tv_station));
        // Position 2 is the last stop; picking it moves the banner there and turns the seek bar to
        // the arrival action, and the final slide reports that stop's arrival to the server.
        pick(stopList(), 2);
        assertEquals("我已到站", seekText());
        assertEquals("浦东机场（T2）", text(R.id.tv_station));
        slide();
        HttpTestSupport.await(() -> stops().getJSONObject(2).getString("realArriveTime") != null);
    }

    @Test
    public void aStopIsRefusedBeforeStartOffTheAnyPointAndBeforeTheBoardingStops() throws Exception {
        server.schedules.getJSONObject(0).put("upLineType", 1);
        server.schedules.getJSONObject(0).put("downLineType", 1);
        openTrip();
        // The panel list's row is tapped before the start slide, so the refusal for an unstarted
        // task comes first.
        pick(top(R.id.lv_station_list_for_line), 0);
        assertEquals("没有开启任务，不能切换任意站点", ShadowToast.getTextOfLatestToast());
        start();
        ListView list = stopList();
        // After the start, row 1 is refused as not an any-point boarding stop and row 2 because
        // boarding stops remain unreached; the last asserts show that neither pick moved the trip
        // off the first stop.
        pick(list, 1);
        assertEquals("当前站点不是任意上车站点", ShadowToast.getTextOfLatestToast());
        pick(list, 2);
        assertEquals("还有上车点没有到站", ShadowToast.getTextOfLatestToast());
        assertEquals("我已到站", seekText());
        assertEquals("人民广场（北门）", text(R.id.tv_station));
    }

    @Test
    public void navigationGoesToAListedStopAndToTheCurrentStop() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        openTrip();
        ListView list = top(R.id.lv_station_list_for_line);
        list.getAdapter().getView(1, null, list).findViewById(R.id.iv_guide).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1 of the guided route is read as the end node; for listed row 1 it carries that
        // stop's name and coordinates.
        BNRoutePlanNode end = BaiduNaviManagerFactory.guidedRoute().get(1);
        assertEquals("世纪公园", end.getName());
        assertEquals(31.2155, end.getLatitude(), 1e-9);
        assertEquals(121.5511, end.getLongitude(), 1e-9);

        start();
        // After the start the banner's guide icon targets the current stop, whose coordinates are
        // the same point openTrip fed as the first fix.
        top(R.id.iv_guide).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        end = BaiduNaviManagerFactory.guidedRoute().get(1);
        assertEquals("人民广场", end.getName());
        assertEquals(31.2304, end.getLatitude(), 1e-9);
        assertEquals(121.4737, end.getLongitude(), 1e-9);
    }

    @Test
    public void theStopListOpensFromTheBannerAndAgainAfterACancel() throws Exception {
        openTrip();
        start();
        ListView list = stopList();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Three rows, one per seeded stop.
        assertEquals(3, list.getAdapter().getCount());
        dialog.findViewById(R.id.tv_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // The station name in the banner reopens the list; a new dialog is built, yet it holds the
        // very same ListView object as the first one.
        top(R.id.tv_station).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != dialog && again.isShowing());
        assertEquals(list, again.findViewById(R.id.lv_station_list_for_line));
    }

    @Test
    public void theBannerShowsTheKmToTheStopThenTheTicketCheck() throws Exception {
        openTrip();
        start();
        // The fix is put at the second stop while the banner still targets the first; four seconds
        // of looper time let the banner refresh from it.
        feed(31.2155, 121.5511);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        double meters = DistanceUtil.getDistance(new LatLng(31.2155, 121.5511), new LatLng(31.2304, 121.4737));
        // The expected text is the metres between the two points divided by 1000 with two
        // decimals, so 7432.6 m would read 7.43 followed by the km unit.
        assertEquals(new DecimalFormat("0.00").format(meters / 1000) + "公里", text(R.id.tv_distance));
        slide();
        // After the arrival slide the banner drops the distance and shows the ticket-check
        // reminder.
        HttpTestSupport.await(() -> "请验票并提醒乘客系好安全带".equals(text(R.id.tv_distance)));
    }
}
