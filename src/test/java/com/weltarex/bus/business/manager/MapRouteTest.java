/*
 * Checks the map route helper and the driving route overlay against the map of a fresh MapView.
 * Three stops are planned pair by pair into route lines, drawn as polylines with start and end
 * markers, fitted into view, then redrawn. Separate tests check that sorting stations copes with a
 * stop that has blank coordinates, and that an arrival announcement speaks the stop name with its
 * boarding count. The stops come from a JSON list parsed with Gson; their coordinates are held as
 * strings and parsed to doubles wherever a point is needed.
 */
package com.weltarex.bus.business.manager;

import android.app.Application;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.weltarex.bus.business.manager.route.DrivingRouteOverlay;
import com.weltarex.bus.business.model.StationModel;
import com.weltarex.bus.business.model.TaskDetailModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A trip's route on the map: the planned segments drawn with their stop markers, a stop's marker,
 * and the spoken arrival announcement.
 */
@RunWith(RobolectricTestRunner.class)
public class MapRouteTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private BaiduMap map;

    @Before
    public void setUp() {
        // A new map per test, so overlays drawn by one test never count in another.
        map = new MapView(context).getMap();
    }

    private List<TaskDetailModel.TaskDetailItem> stops() {
        // Two boarding stops (upDown 0) and then one with upDown 1, giving two legs to plan.
        return new Gson().fromJson("[{\"stationName\":\"人民广场\",\"latitude\":\"31.2304\",\"longitude\":\"121.4737\",\"upDown\":0},"
                + "{\"stationName\":\"世纪大道\",\"latitude\":\"31.2286\",\"longitude\":\"121.5270\",\"upDown\":0},"
                + "{\"stationName\":\"浦东机场\",\"latitude\":\"31.1443\",\"longitude\":\"121.8083\",\"upDown\":1}]",
                new TypeToken<List<TaskDetailModel.TaskDetailItem>>() { }.getType());
    }

    /** Plans a driving route for each pair of stops in turn, as the trip screens do. */
    private List<DrivingRouteLine> plan(List<TaskDetailModel.TaskDetailItem> stops) {
        // The listener appends lines in the order the results arrive.
        final List<DrivingRouteLine> lines = new ArrayList<>();
        RoutePlanSearch search = RoutePlanSearch.newInstance();
        search.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
            public void onGetWalkingRouteResult(WalkingRouteResult result) { }
            public void onGetTransitRouteResult(TransitRouteResult result) { }
            public void onGetMassTransitRouteResult(MassTransitRouteResult result) { }
            public void onGetIndoorRouteResult(IndoorRouteResult result) { }
            public void onGetBikingRouteResult(BikingRouteResult result) { }

            public void onGetDrivingRouteResult(DrivingRouteResult result) {
                lines.addAll(result.getRouteLines());
            }
        });
        MapRouteHelper helper = new MapRouteHelper();
        // The condition i + 1 < size gives size - 1 legs, and none for an empty or one-stop list;
        // idling after each search delivers its result before the next leg is requested, which
        // keeps the lines in stop order.
        for (int i = 0; i + 1 < stops.size(); i++) {
            helper.searchDrivingRoute(at(stops.get(i)), at(stops.get(i + 1)), search);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return lines;
    }

    private static void assertSame(TaskDetailModel.TaskDetailItem stop, LatLng point) {
        // Coordinates are compared to within 1e-9, so a point must be the stop itself and not
        // merely near it.
        assertEquals(Double.parseDouble(stop.getLatitude()), point.latitude, 1e-9);
        assertEquals(Double.parseDouble(stop.getLongitude()), point.longitude, 1e-9);
    }

    private static LatLng at(TaskDetailModel.TaskDetailItem stop) {
        return new LatLng(Double.parseDouble(stop.getLatitude()), Double.parseDouble(stop.getLongitude()));
    }

    @Test
    public void routeSegmentsAreDrawnWithTheirStopMarkers() {
        List<TaskDetailModel.TaskDetailItem> stops = stops();
        DrivingRouteOverlay overlay = new DrivingRouteOverlay(map);
        overlay.setStationItems(stops);
        overlay.setRouteLines(plan(stops));
        overlay.drawOverlays();
        overlay.zoomToFit();

        List<Marker> markers = new ArrayList<>();
        List<Polyline> lines = new ArrayList<>();
        // Overlays are split by type, keeping the map's order.
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Marker) {
                markers.add((Marker) o);
            } else if (o instanceof Polyline) {
                lines.add((Polyline) o);
            }
        }
        // Two legs give two polylines, and the second runs from stop 1 to stop 2.
        assertEquals(2, lines.size());
        assertSame(stops.get(1), lines.get(1).getPoints().get(0));
        assertSame(stops.get(2), lines.get(1).getPoints().get(1));
        // Four markers means a start and an end for each of the two legs, in leg order, so index 1
        // is the first leg's end and index 3 the second leg's end.
        assertEquals(4, markers.size());
        // Only the last segment's terminal shows; the inner one is under the next start.
        assertFalse(markers.get(1).isVisible());
        assertTrue(markers.get(3).isVisible());
        assertSame(stops.get(2), markers.get(3).getPosition());
        LatLngBounds bound = map.getMapStatus().bound;
        // The fitted bounds must contain every stop: the south and west edges at or below the
        // smallest latitude 31.1443 and longitude 121.4737, the north and east edges at or above
        // 31.2304 and 121.8083.
        assertTrue(bound.southwest.latitude <= 31.1443 && bound.southwest.longitude <= 121.4737);
        assertTrue(bound.northeast.latitude >= 31.2304 && bound.northeast.longitude >= 121.8083);

        // A redraw replaces what was drawn before.
        overlay.drawOverlays();
        // After the second draw the map holds 6 overlays (2 lines plus 4 markers) rather than 12,
        // and the overlay still tracks 4 markers.
        assertEquals(6, map.getOverlays().size());
        assertEquals(4, overlay.getMarkers().size());
    }

    @Test
    public void sortingKeepsEveryStopWhenOneHasNoPosition() {
        // The second stop's empty coordinate strings cannot be parsed as numbers.
        List<TaskDetailModel.TaskDetailItem> stops = new Gson().fromJson("[{\"stationName\":\"人民广场\",\"latitude\":\"31.2304\",\"longitude\":\"121.4737\"},"
                + "{\"stationName\":\"浦东机场\",\"latitude\":\"\",\"longitude\":\"\"}]",
                new TypeToken<List<TaskDetailModel.TaskDetailItem>>() { }.getType());
        // A bare BDLocation is the reference point; the call has to complete and leave both stops
        // in the list.
        new MapRouteHelper().sortStationsByDistance(stops, new BDLocation());
        assertEquals(2, stops.size());
    }

    @Test
    public void arrivalIsAnnouncedWithTheStopsPassengers() {
        // The speech utility is created with a test app id before anything is spoken.
        SpeechUtility.createUtility(context, SpeechConstant.APPID + "=test");
        List<StationModel> passengers = new Gson().fromJson("[{\"stationName\":\"人民广场\",\"stationPassageCount\":3}]",
                new TypeToken<List<StationModel>>() { }.getType());
        // The first stop, a boarding stop, is announced with a passenger row of the same name
        // whose count is 3, and the expected sentence carries both the name and that count.
        MapRouteHelper.announceStation(stops().get(0), passengers);
        // Only the last spoken sentence is compared, so earlier speech in the run does not matter.
        List<String> spoken = SpeechSynthesizer.getSpoken();
        assertEquals("当前到达上车点人民广场，本站上车人数3人，请开始检票", spoken.get(spoken.size() - 1));
    }
}
