/*
 * Checks the Baidu map view's markers, routes, camera moves, coordinate conversion and sliding
 * card panel under Robolectric. Each test starts from an activity showing a fresh CBaiduMapView,
 * with the main looper idled. Helpers build GCJ02 points, add hotel-icon markers through the
 * marker builder, and read back the BaiduMap's overlays by class. Inputs go in as GCJ02 and are
 * compared with what the map holds in BD09, so conversion is tested along the way. Posted work and
 * animations are let run by idling the main looper, for a set time where something animates.
 */
package ctrip.android.map.baidu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ctrip.android.map.CMapMarkerCallback;
import ctrip.android.map.CMapRouterCallback;
import ctrip.android.map.CtripMapLatLng;
import ctrip.android.map.CtripMapMarkerModel;
import ctrip.android.map.CtripMapRouterModel;
import ctrip.android.map.R;
import ctrip.android.map.slidingPanel.SlidingUpPanelLayout;
import ctrip.geo.convert.GeoType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CBaiduMapViewTest {
    /**
     * Rebuilt in setUp for each test, so overlays from one test never carry into the next.
     */
    private CBaiduMapView view;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new CBaiduMapView(activity);
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The coordinate type is set before the latitude and longitude.
     */
    private static CtripMapLatLng gcj02(double lat, double lng) {
        CtripMapLatLng latLng = new CtripMapLatLng();
        latLng.setCoordinateType(GeoType.GCJ02);
        latLng.setLatLng(lat, lng);
        return latLng;
    }

    /**
     * The marker is added at once, so callers always get one that is already on the map; the
     * callback may be null, as in the recentring test.
     */
    private CBaiduMarker marker(double lat, double lng, CMapMarkerCallback<CBaiduMarker> callback) {
        CtripMapMarkerModel model = new CtripMapMarkerModel();
        model.mType = CtripMapMarkerModel.MarkerType.ICON;
        model.mIconStyle = CtripMapMarkerModel.MarkerIconStyle.DEFAULT;
        model.mIconType = CtripMapMarkerModel.MarkerIconType.HOTEL;
        model.mCoordinate = gcj02(lat, lng);
        CBaiduMarker marker = new CBaiduMarker.MarkerBuilder().setBindedMapView(view).setMapMarkerModel(model)
                .setMarkerCallback(callback).build();
        marker.add();
        return marker;
    }

    /**
     * Filters the map's overlays by class, so markers and polylines can be counted apart.
     */
    private List<Overlay> overlays(Class<? extends Overlay> type) {
        List<Overlay> found = new ArrayList<>();
        for (Overlay overlay : view.getBaiduMap().getOverlays()) {
            if (type.isInstance(overlay)) {
                found.add(overlay);
            }
        }
        return found;
    }

    private Marker onMap(CBaiduMarker marker) {
        for (Overlay overlay : overlays(Marker.class)) {
            // Matches by reference, not by value, so the map marker's position must be the very
            // LatLng object the CBaiduMarker reports; returns null when none matches.
            if (((Marker) overlay).getPosition() == marker.getPosition()) {
                return (Marker) overlay;
            }
        }
        return null;
    }

    @Test
    public void twoMarkersAreShownInBd09AndATappedOneIsTheOnlySelected() {
        final List<CBaiduMarker> clicked = new ArrayList<>();
        CMapMarkerCallback<CBaiduMarker> callback = new CMapMarkerCallback<CBaiduMarker>() {
            public void onMarkerClick(CBaiduMarker marker) { clicked.add(marker); }
            public void onMarkerDrag(CBaiduMarker marker) { }
            public void onMarkerDragEnd(CBaiduMarker marker) { }
            public void onMarkerDragStart(CBaiduMarker marker) { }
        };
        CBaiduMarker first = marker(31.2304, 121.4737, callback);
        CBaiduMarker second = marker(31.24, 121.50, callback);
        assertEquals(2, overlays(Marker.class).size());
        // The first marker's stored position must equal the GCJ02 input converted to BD09, within
        // 1e-9.
        LatLng bd = gcj02(31.2304, 121.4737).convertBD02LatLng();
        assertEquals(bd.latitude, first.getPosition().latitude, 1e-9);

        // The click goes straight to the view's onMarkerClick with the marker's overlay, and a
        // second of idling lets any posted selection work run.
        view.onMarkerClick(onMap(second));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        assertEquals(second, clicked.get(0));
        assertTrue(second.isSelected());
        assertFalse(first.isSelected());
        // Selection changes state only: the map still holds exactly two markers.
        assertEquals(2, overlays(Marker.class).size());
    }

    @Test
    public void aWalkingRouteIsDrawnInItsColourAndRemoved() {
        final List<Boolean> results = new ArrayList<>();
        CtripMapRouterModel model = new CtripMapRouterModel();
        model.mStartLatLng = gcj02(31.2304, 121.4737);
        model.mEndLatLng = gcj02(31.24, 121.50);
        model.mRouterType = CtripMapRouterModel.RouterType.WALKING;
        CBaiduRouter router = new CBaiduRouter.RouterBuilder().setBindedView(view).setRouterModel(model)
                .setMapRouterCallback(new CMapRouterCallback<CBaiduRouter>() {
                    public void onMapRouterCallback(boolean success, CBaiduRouter r) { results.add(success); }
                    public void onMapRouterClickCallback(CBaiduRouter r) { }
                }).build();
        router.draw();
        // Idling lets posted drawing work finish before the callback list is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(true, results.get(0));
        Polyline line = (Polyline) overlays(Polyline.class).get(0);
        // A walking route's line is expected in exactly this ARGB value.
        assertEquals(0xFF69D200, line.getColor());
        router.remove();
        // Removing the router takes every polyline off the map.
        assertTrue(overlays(Polyline.class).isEmpty());
    }

    @Test
    public void aRouteWithoutTypeIsDrawnTapsReachItAndALaterLineSucceeds() {
        final List<Object> results = new ArrayList<>();
        CtripMapRouterModel model = new CtripMapRouterModel();
        model.mStartLatLng = gcj02(31.2304, 121.4737);
        model.mEndLatLng = gcj02(31.24, 121.50);
        // This model sets no router type, yet the route is drawn and its first callback reports
        // success.
        CBaiduRouter router = new CBaiduRouter.RouterBuilder().setBindedView(view).setRouterModel(model)
                .setMapRouterCallback(new CMapRouterCallback<CBaiduRouter>() {
                    public void onMapRouterCallback(boolean success, CBaiduRouter r) { results.add(success); }
                    public void onMapRouterClickCallback(CBaiduRouter r) { results.add("tap"); }
                }).build();
        router.draw();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Polyline line = (Polyline) overlays(Polyline.class).get(0);
        // The midpoint of the line's first and last points is projected to the screen, and a
        // single ACTION_UP there, sent to the inner map view, must reach the router as a tap,
        // giving the second entry.
        LatLng a = line.getPoints().get(0), b = line.getPoints().get(line.getPoints().size() - 1);
        Point mid = view.getBaiduMap().getProjection().toScreenLocation(
                new LatLng((a.latitude + b.latitude) / 2, (a.longitude + b.longitude) / 2));
        long now = SystemClock.uptimeMillis();
        view.getBaiduMapView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, mid.x, mid.y, 0));

        // calculateBoth and then drawPolyLine each add one more success, which makes the expected
        // list true, tap, true, true.
        router.calculateBoth();
        shadowOf(Looper.getMainLooper()).idle();
        router.drawPolyLine(Arrays.asList(a, b), 0xFF000000, 4, false);
        assertEquals(Arrays.<Object>asList(true, "tap", true, true), results);
    }

    @Test
    public void recentringTheMapKeepsItsZoom() {
        // The zoom is read before the animated move, and after a second of idling it must be
        // unchanged within 1e-3.
        float zoom = view.getBaiduMap().getMapStatus().zoom;
        view.moveToPosition(gcj02(31.24, 121.50), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(zoom, view.getBaiduMap().getMapStatus().zoom, 1e-3);
        LatLng edge = gcj02(31.2304, 121.4737).convertBD02LatLng();
        // The marker's animateToCoordinate moves the camera to its BD09 position over 300 ms, and
        // one second of idling lets the move finish before the target is checked within 1e-6.
        marker(31.2304, 121.4737, null).animateToCoordinate(view.getBaiduMap(), edge, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(edge.latitude, view.getBaiduMap().getMapStatus().target.latitude, 1e-6);
        assertEquals(zoom, view.getBaiduMap().getMapStatus().zoom, 1e-3);
    }

    @Test
    public void coordinatesRoundTripBetweenDatums() {
        CtripMapLatLng point = gcj02(31.2304, 121.4737);
        // A round trip from GCJ02 to BD09 and back must land within 1e-5 degree of the start, with
        // the type set back to GCJ02.
        LatLng bd = point.convertBD02LatLng();
        CtripMapLatLng back = new CtripMapLatLng();
        back.setCoordinateType(GeoType.BD09);
        back.setLatLng(bd.latitude, bd.longitude);
        back.convetTypeLatLng(GeoType.GCJ02);
        assertEquals(GeoType.GCJ02, back.getCoordinateType());
        assertEquals(31.2304, back.getLatitude(), 1e-5);
        assertEquals(121.4737, back.getLongitude(), 1e-5);
        // Conversion to WGS84 depends on the point: this one stays tagged GCJ02, while the next
        // point becomes WGS84 with its latitude exactly unchanged.
        back.convertWGS84LatLng();
        assertEquals(GeoType.GCJ02, back.getCoordinateType());
        CtripMapLatLng overseas = gcj02(35.68, 139.76);
        overseas.convertWGS84LatLng();
        assertEquals(GeoType.WGS84, overseas.getCoordinateType());
        assertEquals(35.68, overseas.getLatitude(), 0);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void theCardPanelExpandsUpOverTheMap() {
        view.setPanelContentView(new TextView(view.getContext()));
        // A 120 collapsed height and the expanded height are set, then the layout is run by idling
        // before the collapsed top is recorded.
        view.setPanelHeight(120);
        view.setExpandedHeight();
        shadowOf(Looper.getMainLooper()).idle();
        View card = view.findViewById(R.id.panel_container);
        int collapsedTop = card.getTop();

        view.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        // the panel settles frame by frame: each draw of the map view runs the panel's computeScroll
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.draw(canvas);
        }
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, view.getSlidingUpPanelLayout().getPanelState());
        // Expanded means the card's top has risen above where it sat when collapsed.
        assertTrue(card.getTop() < collapsedTop);
    }
}
