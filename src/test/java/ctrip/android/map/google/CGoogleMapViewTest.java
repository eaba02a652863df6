/*
 * Tests the bridge between CGoogleMapView and the JavaScript of its WebView page. The view's calls
 * go out as javascript: URLs loaded into the WebView, which its shadow records. The page's answers
 * are simulated by calling the object registered as the GoogleMapUtils interface, which is the
 * view itself. Calls made before the page signals it has loaded wait in a queue. Every script sent
 * is kept in jsCalls, and at the end each function those scripts name must be defined in the
 * bundled index.html asset.
 */
package ctrip.android.map.google;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ctrip.android.map.CtripMapLatLng;
import ctrip.android.map.CtripMapMarkerModel;
import ctrip.android.map.CtripMapRouterModel;
import ctrip.android.map.model.PathInfo;
import ctrip.android.map.RouterSearchCallback;
import ctrip.geo.convert.GeoType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Google map page's bridge: what the view asks of the page's JS, and the page's answers
 * through GoogleMapUtils, as index.html gives them.
 */
@RunWith(RobolectricTestRunner.class)
public class CGoogleMapViewTest {
    private CGoogleMapView view;
    private ShadowWebView web;
    /**
     * Collects load events, centres, properties, path info and clicked markers in arrival order;
     * the test ends expecting exactly five entries.
     */
    private final List<Object> heard = new ArrayList<>();
    private final List<String> jsCalls = new ArrayList<>();

    @Before
    public void setUp() {
        System.setProperty("google.map.ping.host", "127.0.0.1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CGoogleMapProps props = new CGoogleMapProps();
        view = new CGoogleMapView(activity, props);
        activity.setContentView(view);
        // The shadow of the first WebView inside the view gives access to the loaded URLs and the
        // registered JS interfaces.
        web = shadowOf(findWebView());
        view.setGMapLoadCallback(new OnGMapLoadedCallback() {
            public void onMapLoaded() { heard.add("loaded"); }
            public void onMapLoadFailed() { heard.add("failed"); }
        });
    }

    /**
     * Searches the view tree breadth-first from the map view and returns the first WebView found
     * in that order, or fails the test if there is none.
     */
    private WebView findWebView() {
        List<android.view.View> todo = new ArrayList<>();
        todo.add(view);
        while (!todo.isEmpty()) {
            android.view.View v = todo.remove(0);
            if (v instanceof WebView) {
                return (WebView) v;
            }
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    todo.add(((android.view.ViewGroup) v).getChildAt(i));
                }
            }
        }
        throw new AssertionError("no WebView");
    }

    /** Runs what was posted and keeps the last script the view sent the page. */
    private String idle() {
        // Only the last loaded URL is read, so when two scripts load between idles only the second
        // is recorded; the URL is returned even when it is not a script, so callers can also check
        // for file:.
        shadowOf(Looper.getMainLooper()).idle();
        String url = web.getLastLoadedUrl();
        if (url.startsWith("javascript:")) {
            jsCalls.add(url);
        }
        return url;
    }

    private static String page() throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("googlemap/index.html")) {
            // The delimiter \A matches only at the very start of the input, so next() returns the
            // whole page as one string.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private static CtripMapLatLng wgs84(double lat, double lng) {
        CtripMapLatLng latLng = new CtripMapLatLng();
        latLng.setCoordinateType(GeoType.WGS84);
        latLng.setLatLng(lat, lng);
        return latLng;
    }

    @Test
    public void thePageLoadsTalksThroughTheBridgeAndAnswersEachCall() throws Exception {
        assertTrue(web.getLastLoadedUrl().startsWith("file:///android_asset/googlemap/index.html?mapKey="));
        // The first load opens the bundled page with the map key and the initial position and
        // level as query parameters.
        assertTrue(web.getLastLoadedUrl().contains("&initLat=31.2396919642&initLng=121.4997553825&initLevel="));
        CGoogleMapView bridge = (CGoogleMapView) web.getJavascriptInterface("GoogleMapUtils");
        assertSame(view, bridge);

        // before the page has loaded, calls wait in the queue
        view.setZoomLevel(15);
        assertTrue(idle().startsWith("file:"));
        // Both page signals are given before the loaded callback is expected and before scripts
        // are checked.
        bridge.onMapLoaded();
        bridge.googleMapIsGood();
        idle();
        assertEquals("loaded", heard.get(0));
        view.animateToCoordinate(wgs84(35.6812, 139.7671));
        // A WGS84 point is sent unchanged as a JSON object with lat and lng.
        assertEquals("javascript:animateMapToLatLng({\"lat\":35.6812,\"lng\":139.7671});", idle());

        // the page's answers
        view.setCenterChangeListener(new OnGMapCenterChangeListener() {
            public void gMapCenterChange(CtripMapLatLng center) { heard.add(center); }
        });
        // The centre arrives as a JSON string and reaches the listener as a CtripMapLatLng typed
        // WGS84, which becomes heard entry 1.
        bridge.onMapCenterChanged("{\"lat\":35.6812,\"lng\":139.7671}");
        view.getMapPropterties(new OnGMapAttributesCallback() {
            public void onMapProperties(JSONObject properties) { heard.add(properties); }
        });
        assertEquals("javascript:getMapProperties();", idle());
        // The properties answer is handed to the waiting callback as a JSONObject, which becomes
        // heard entry 2.
        bridge.onMapProperties("{\"mapCenter\":{\"lat\":35.6812,\"lng\":139.7671},\"zoomLevel\":15}");
        idle();
        CtripMapLatLng center = (CtripMapLatLng) heard.get(1);
        assertEquals(GeoType.WGS84, center.getCoordinateType());
        assertEquals(139.7671, center.getLongitude(), 1e-9);
        assertEquals(15, ((JSONObject) heard.get(2)).getInt("zoomLevel"));

        // a route's distance and time
        CtripMapRouterModel route = new CtripMapRouterModel();
        route.mStartLatLng = wgs84(35.6812, 139.7671);
        route.mEndLatLng = wgs84(35.6586, 139.7454);
        route.mRouterType = CtripMapRouterModel.RouterType.WALKING;
        view.calculatePathInfo(route, new RouterSearchCallback() {
            public void onRouteSearchSuccess(boolean success, PathInfo pathInfo) { heard.add(pathInfo); }
        });
        assertTrue(idle().startsWith("javascript:calculateRouteLine({"));
        // The route answer gives a status, a distance and a duration; the PathInfo at heard entry
        // 3 must carry the distance 3150.5.
        bridge.onRouteLineCallback("{\"status\":true,\"distance\":3150.5,\"duration\":2268.4}");
        idle();
        assertEquals(3150.5, ((PathInfo) heard.get(3)).distance, 1e-3);

        // a marker, then its click from the page selects it
        CtripMapMarkerModel model = new CtripMapMarkerModel();
        model.mType = CtripMapMarkerModel.MarkerType.ICON;
        model.mIconStyle = CtripMapMarkerModel.MarkerIconStyle.DEFAULT;
        model.mIconType = CtripMapMarkerModel.MarkerIconType.HOTEL;
        model.mCoordinate = wgs84(35.6586, 139.7454);
        CGoogleMarker marker = new CGoogleMarker.MarkerBuilder().setMapMarkerModel(model).setBindedMapView(view).build();
        marker.add();
        // added, then raised above the others
        assertEquals("javascript:bringMarkerToFront('" + marker.getMarkerKey() + "');", idle());
        view.setGMarkerClickCallback(new OnGMarkerClickCallback() {
            public void onMarkerClick(CGoogleMarker clicked) { heard.add(clicked); }
        });
        // The page reports the click by markerId, and the view maps it back to the same marker
        // instance, which becomes heard entry 4 and is marked selected.
        bridge.onMarkerClick("{\"markerId\":\"" + marker.getMarkerKey() + "\"}");
        idle();
        assertSame(marker, heard.get(4));
        assertTrue(marker.isSelected());

        // the page holds each function the view called
        String page = page();
        // Takes each function name that follows "javascript:" in the recorded scripts and requires
        // the page to define it, with the name used as the failure message.
        Matcher name = Pattern.compile("javascript:(\\w+)\\(").matcher(String.join(" ", jsCalls));
        while (name.find()) {
            assertTrue(name.group(1), page.contains("function " + name.group(1) + "("));
        }
        assertEquals(5, heard.size());
    }
}
