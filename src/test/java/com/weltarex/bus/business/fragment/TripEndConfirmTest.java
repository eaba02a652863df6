/*
 * Sets the first stored schedule to started with all three stops reached, and opens the trip
 * screen, whose label then reads 结束任务. The terminal's arrival time is then dropped from the store
 * before the slide. The slide shows a confirm dialog while the stored status stays 1, and its OK
 * button forces the end, moving the status to 2.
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

/** Ending the trip where the server doesn't see the terminal reached asks first, then forces the end. */
@RunWith(RobolectricTestRunner.class)
public class TripEndConfirmTest extends TripSupport {

    @Test
    public void endingBeforeTheServerSeesTheTerminalAsksFirst() throws Exception {
        server.schedules.getJSONObject(0).put("statusCode", 1);
        // All three stops carry an arrival time when the screen loads, which is when it offers to
        // end the task.
        stops().getJSONObject(0).put("realArriveTime", "2019-09-03 08:30");
        stops().getJSONObject(1).put("realArriveTime", "2019-09-03 08:50");
        stops().getJSONObject(2).put("realArriveTime", "2019-09-03 09:30");
        openTrip();
        assertEquals("结束任务", seekText());
        // The terminal's arrival is removed only after the screen has loaded. The screen still
        // offers the end, but the server's store now has the terminal unreached.
        stops().getJSONObject(2).remove("realArriveTime");
        slide();
        HttpTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, server.schedules.getJSONObject(0).getIntValue("statusCode"));
        ShadowDialog.getLatestDialog().findViewById(com.weltarex.bus.business.framework.AppResources.IdRes.btn_ok).performClick();
        HttpTestSupport.await(() -> server.schedules.getJSONObject(0).getIntValue("statusCode") == 2);
    }
}
