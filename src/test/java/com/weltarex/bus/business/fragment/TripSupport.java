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

/** The trip screen opened from today's task list, driven by slides and fixes fed to the location stand-in. */
public abstract class TripSupport {

    static BusServer server;
    MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ScreenSupport.startServer();
    }

    /** A fresh store on the address the app already holds. */
    @Before
    public void freshStore() throws Exception {
        server.stop();
        server = ScreenSupport.startServer(java.net.URI.create(server.baseUrl()).getPort());
    }

    JSONArray stops() {
        return server.schedules.getJSONObject(0).getJSONArray("stationList");
    }

    /** Logs in the seed driver and starts the main screen, with schedule 101 leaving at midnight on a day. */
    void startMain(LocalDate sendDate) throws Exception {
        server.schedules.getJSONObject(0).put("sendDate", sendDate.toString());
        server.schedules.getJSONObject(0).put("sendTime", "00:00");
        ScreenSupport.logIn();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens schedule 101 from today's list and waits until its route is drawn at a fix by its first stop. */
    void openTrip() throws Exception {
        startMain(LocalDate.now());
        activity.findViewById(R.id.ll_task).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((RefreshLoadMoreListView) activity.findViewById(R.id.listview)).getRefreshableView();
        HttpTestSupport.await(() -> ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        HttpTestSupport.await(() -> server.requests.toString().contains("passagerListUpDown"));
        // the location client starts with the stops shown
        HttpTestSupport.await(() -> ((ListView) top(R.id.lv_station_list_for_line)).getAdapter().getCount() > 0);
        drawRouteAtFirstStop();
    }

    /** Feeds a fix by the first stop and lets the route thread draw. */
    void drawRouteAtFirstStop() throws Exception {
        feed(31.2304, 121.4737);
        for (int i = 0; i < 40; i++) {
            // the route thread asks the search stand-in leg by leg; its answers come on the main looper
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(25);
        }
    }

    /** A GPS fix at a Baidu (BD09) point, as the location manager hands it on. */
    void feed(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        ConvertResult wgs = GeoConvert.convertByGeoPoint(latitude, longitude, GeoType.BD09, GeoType.WGS84);
        fix.setLatitude(wgs.geoPoint.latitude);
        fix.setLongitude(wgs.geoPoint.longitude);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    <T extends android.view.View> T top(int id) {
        java.util.List<android.view.View> views = ScreenSupport.all(activity, id);
        return (T) views.get(views.size() - 1);
    }

    SeekBar slider() {
        return top(R.id.sb_progress);
    }

    String seekText() {
        return ((TextView) top(R.id.tv_seek_text)).getText().toString();
    }

    void slide() {
        SeekBar bar = slider();
        bar.setProgress(bar.getMax());
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
