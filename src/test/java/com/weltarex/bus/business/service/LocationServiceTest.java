/*
 * Tests how the location service reports stop arrivals, against a bus server started once for the
 * class. Before each test the seed driver logs in, schedule 101's stops are fetched from that
 * server and handed to the service's static task list, and every stop the service reports is
 * collected through its arrive listener. Positions reach the service three ways: through the
 * location manager after a started command, straight into checkArrival, and through its
 * LocationReceiver. Each test then awaits the upload or the report, and a stop counts as reported
 * once its local arrive time reads has report.
 */
package com.weltarex.bus.business.service;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.weltarex.bus.business.api.BusApi;
import com.weltarex.bus.business.fragment.ScreenSupport;
import com.weltarex.bus.business.framework.callback.RequestCallback;
import com.weltarex.bus.business.model.TaskDetailModel;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ctrip.android.http.HttpTestSupport;
import ctrip.geo.convert.ConvertResult;
import ctrip.geo.convert.GeoConvert;
import ctrip.geo.convert.GeoType;
import replacement.BusServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The location service on fixes fed to the location stand-in, and the push message service. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    /**
     * Kept for the whole class, so recorded uploads and requests build up across its tests; the
     * last test therefore compares against the upload count taken at its own start.
     */
    static BusServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ScreenSupport.startServer();
    }

    /**
     * Turns an asynchronous API method into a blocking call, reading the varargs as key, value
     * pairs; an odd count fails on the missing value.
     */
    static <T> T call(java.util.function.BiConsumer<Map<String, String>, RequestCallback<T>> api, String... kv) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        // One-element arrays let the callback, which may run on another thread, hand back both its
        // result and the done flag.
        final Object[] got = new Object[1];
        final boolean[] done = new boolean[1];
        api.accept(map, new RequestCallback<T>() {
            public void onSuccess(T t) {
                got[0] = t;
                done[0] = true;
            }

            public void onError(int code, String msg) {
                // An error also ends the wait, leaving the result null, so callers get null rather
                // than hanging.
                done[0] = true;
            }
        });
        HttpTestSupport.await(() -> done[0]);
        return (T) got[0];
    }

    List<TaskDetailModel.TaskDetailItem> stops;
    final List<TaskDetailModel.TaskDetailItem> arrived = new ArrayList<>();

    @Before
    public void logIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ScreenSupport.logIn();
        // Fetched fresh before each test, so stop state set on this list by one test does not
        // carry over to the next.
        stops = call(BusApi.getInstance()::getTaskDetail, "userId", "12", "scheduleId", "101", "companyId", "3").getData().getStationList();
        LocationService.setTaskList(stops, 101);
        // Every reported stop lands in arrived, which the tests poll.
        LocationService.setArriveListener(arrived::add);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** A fix in WGS84 whose BD09 form lies the given metres north of a stop. */
    static Location fixNear(TaskDetailModel.TaskDetailItem stop, double metresNorth) {
        // One degree of latitude is taken as 111320 m, so 30 m north adds about 0.00027 degrees.
        double lat = Double.parseDouble(stop.getLatitude()) + metresNorth / 111320d;
        // The offset point is in BD09 and is turned into WGS84, the system in which the location
        // manager's fixes are given.
        ConvertResult wgs = GeoConvert.convertByGeoPoint(lat, Double.parseDouble(stop.getLongitude()), GeoType.BD09, GeoType.WGS84);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(wgs.geoPoint.latitude);
        fix.setLongitude(wgs.geoPoint.longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    @Test
    public void aFedFixIsUploadedAndArrivesAtTheStopWithin100m() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LocationService.class).putExtra("scheduleId", 101);
        // The scheduleId extra is given as an int, yet the upload carries it as the string 101.
        Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1);
        assertTrue(LocationService.serviceRunning);

        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // 30 m north of the first stop is inside the 100 m arrival radius.
        shadowOf(manager).simulateLocation(fixNear(stops.get(0), 30));
        HttpTestSupport.await(() -> !arrived.isEmpty());

        assertEquals("101", server.locations.get(0).getString("scheduleId"));
        // Station id 7 is the first seeded stop; both the server and the local stop record the
        // arrival.
        assertEquals(7, arrived.get(0).getStationId());
        JSONObject stop = server.schedules.getJSONObject(0).getJSONArray("stationList").getJSONObject(0);
        assertNotNull(stop.getString("realArriveTime"));
        // The local stop's arrive time is replaced by the has report marker rather than by a
        // timestamp.
        assertEquals("has report", stops.get(0).getRealArriveTime());
    }

    static BDLocation at(TaskDetailModel.TaskDetailItem stop, double metresNorth) {
        // Unlike fixNear, the point is given straight in BD09 with no conversion, and only
        // latitude and longitude are overridden.
        return new BDLocation() {
            public double getLatitude() {
                return Double.parseDouble(stop.getLatitude()) + metresNorth / 111320d;
            }

            public double getLongitude() {
                return Double.parseDouble(stop.getLongitude());
            }
        };
    }

    @Test
    public void onlyTheFirstUnreportedStopWithin100mIsReported() throws Exception {
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        // 130 m is outside the 100 m radius, so no arrival request reaches the server.
        service.checkArrival(at(stops.get(0), 130));
        assertFalse(server.requests.toString().contains("scheduleStationArriveChange"));

        // Marking the first stop reported makes the second stop the first unreported one, and 90 m
        // from it is inside the radius.
        stops.get(0).setRealArriveTime("has report");
        service.checkArrival(at(stops.get(1), 90));
        HttpTestSupport.await(() -> !arrived.isEmpty());
        // Exactly one report, for station 8, the second stop.
        assertEquals(1, arrived.size());
        assertEquals(8, arrived.get(0).getStationId());
        assertNotNull(server.schedules.getJSONObject(0).getJSONArray("stationList").getJSONObject(1).getString("realArriveTime"));
    }

    @Test
    public void aStopReachedBetweenTwoUploadsIsReported() throws Exception {
        // LocationReceiver is an inner class, so it is made from a created service instance.
        LocationService.LocationReceiver receiver = Robolectric.buildService(LocationService.class).create().get().new LocationReceiver();
        stops.get(0).setRealArriveTime("has report");
        stops.get(1).setRealArriveTime("has report");
        int uploads = server.locations.size();
        // 500 m from the last stop triggers an upload but no arrival; the wait on the upload
        // count, the pause and the idle let that first report finish before the second position
        // comes.
        receiver.onReceiveLocation(at(stops.get(2), 500));
        HttpTestSupport.await(() -> server.locations.size() > uploads);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        // The second position, 30 m from the last stop, reports that stop as station 9.
        receiver.onReceiveLocation(at(stops.get(2), 30));
        HttpTestSupport.await(() -> !arrived.isEmpty());
        assertEquals(9, arrived.get(0).getStationId());
    }
}
