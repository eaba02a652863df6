/*
 * Walks one trip through its whole life on the trip screen: the start slide, a stop reached by
 * hand, a stop reached by a position handed straight to the location service, and the end of the
 * task. Each slide moves the seek bar's action on by one step. Each step is checked both in the
 * screen text and in the schedule held by the server, which the app updates by request, so most
 * checks are awaits.
 */
package com.weltarex.bus.business.fragment;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.baidu.location.BDLocation;
import com.weltarex.bus.business.R;
import com.weltarex.bus.business.activity.MainActivity;
import com.weltarex.bus.business.framework.view.refreshload.RefreshLoadMoreListView;
import com.weltarex.bus.business.service.LocationService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.LocalDate;

import ctrip.android.http.HttpTestSupport;
import ctrip.geo.convert.ConvertResult;
import ctrip.geo.convert.GeoConvert;
import ctrip.geo.convert.GeoType;
import replacement.BusServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The trip: started, arrived by hand and by a fix, next stops, ended. */
@RunWith(RobolectricTestRunner.class)
public class TripTest extends TripSupport {

    @Test
    public void theTripIsStartedArrivedByHandAndByFixAndEnded() throws Exception {
        openTrip();
        slide();
        HttpTestSupport.await(() -> server.schedules.getJSONObject(0).getIntValue("statusCode") == 1);
        HttpTestSupport.await(() -> "我已到站".equals(seekText()));
        // The start slide also launches the location service, which is the next started service
        // the application records.
        assertEquals(LocationService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        slide();
        HttpTestSupport.await(() -> stops().getJSONObject(0).getString("realArriveTime") != null);
        HttpTestSupport.await(() -> "下一站".equals(seekText()));

        slide();
        // Unlike the other steps, this label is set without a request, so it is asserted at once.
        assertEquals("我已到站", seekText());
        // the next stop's boarders, on the screen beside the map
        assertEquals("13700000002", ((com.weltarex.bus.business.model.OrderModel) ((ListView) top(R.id.lv_passager_list)).getAdapter().getItem(0)).getContactPhone());
        assertTrue(top(R.id.bmapView).isShown() && top(R.id.lv_passager_list).isShown());
        // A separately built service instance is given a position at the second stop, and it
        // reports that stop's arrival on its own, with no slide.
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        service.checkArrival(new BDLocation() {
            public double getLatitude() {
                return 31.2155;
            }

            public double getLongitude() {
                return 121.5511;
            }
        });
        HttpTestSupport.await(() -> stops().getJSONObject(1).getString("realArriveTime") != null && "下一站".equals(seekText()));

        slide();
        // Two slides arrive at the last stop and move past it, after which the seek bar offers to
        // end the task.
        slide();
        HttpTestSupport.await(() -> "结束任务".equals(seekText()));
        slide();
        HttpTestSupport.await(() -> server.schedules.getJSONObject(0).getIntValue("statusCode") == 2);
        HttpTestSupport.await(() -> "已完成".equals(((TextView) top(R.id.tv_complete_tag)).getText().toString()));
        // Ending the task sets the service's static stop flag.
        assertTrue(LocationService.stopRequested);
    }
}
