package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Baidu Map SDK's BaiduMap: a plain model of the map. It keeps the overlays (markers,
 * polylines), the map status and the my-location layer it is given, and tells its listeners of each
 * status change; the map counts as loaded as soon as the main looper runs. The info window it is
 * given is not kept, since nothing reads it.
 */
public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    private static final float MIN_ZOOM = 4f, MAX_ZOOM = 21f;

    final List<Overlay> overlays = new ArrayList<>();
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f, null);
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private OnMapStatusChangeListener statusListener;
    OnMarkerClickListener markerClickListener;
    OnPolylineClickListener polylineClickListener;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);

        void onMarkerDragStart(Marker marker);
    }

    public interface OnPolylineClickListener {
        boolean onPolylineClick(Polyline polyline);
    }

    BaiduMap(MapView view) {
        this.view = view;
    }

    int width() {
        return Math.max(1, view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels);
    }

    int height() {
        return Math.max(1, view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels);
    }

    /** The overlays on the map, bottom first. */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(overlays);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    Marker markerAt(int x, int y) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = overlays.get(i);
            if (overlay instanceof Marker && overlay.visible) {
                Marker marker = (Marker) overlay;
                Point p = getProjection().toScreenLocation(marker.position);
                Bitmap icon = marker.icon.getBitmap();
                int w = icon == null ? 0 : icon.getWidth(), h = icon == null ? 0 : icon.getHeight();
                if (x >= p.x - w / 2 && x <= p.x + w / 2 && y >= p.y - h + marker.yOffset && y <= p.y + marker.yOffset) {
                    return marker;
                }
            }
        }
        return null;
    }

    /** The topmost visible polyline that passes within its width of the screen point (x, y). */
    Polyline polylineAt(int x, int y) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = overlays.get(i);
            if (overlay instanceof Polyline && overlay.visible) {
                Polyline line = (Polyline) overlay;
                for (int k = 1; line.points != null && k < line.points.size(); k++) {
                    Point a = getProjection().toScreenLocation(line.points.get(k - 1));
                    Point b = getProjection().toScreenLocation(line.points.get(k));
                    double dx = b.x - a.x, dy = b.y - a.y, len = dx * dx + dy * dy;
                    double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.x) * dx + (y - a.y) * dy) / len));
                    if (Math.hypot(x - a.x - t * dx, y - a.y - t * dy) <= Math.max(line.width, 10)) {
                        return line;
                    }
                }
            }
        }
        return null;
    }

    public void showInfoWindow(InfoWindow window) {
    }

    public void hideInfoWindow() {
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        MapStatus next = update.apply(this);
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        status = new MapStatus(next.target, zoom, null);
        Projection projection = getProjection();
        LatLng sw = projection.fromScreenLocation(new Point(0, height()));
        LatLng ne = projection.fromScreenLocation(new Point(width(), 0));
        status = new MapStatus(next.target, zoom, new LatLngBounds.Builder().include(sw).include(ne).build());
        if (statusListener != null) {
            statusListener.onMapStatusChangeStart(status, 3);
            statusListener.onMapStatusChange(status);
            statusListener.onMapStatusChangeFinish(status);
        }
    }

    /**
     * Jumps to the new status at once, unlike the SDK, which animates the move.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    /**
     * The duration is ignored here and the status is set at once, while the SDK animates over that
     * many milliseconds.
     */
    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        setMapStatus(update);
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The map type is ignored in this stub, while the SDK switches its base map by it.
     */
    public void setMapType(int type) {
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public MyLocationData getLocationData() {
        return myLocationData;
    }

    /**
     * Like the compass setters below, this does nothing in this stub, while the SDK changes how
     * the location and compass are drawn.
     */
    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
    }

    public void setCompassEnable(boolean enabled) {
    }

    public void setCompassIcon(Bitmap icon) {
    }

    public void setCompassPosition(Point position) {
    }

    /**
     * Padding is ignored here, so status bounds use the whole view, while the SDK insets its
     * controls and centre by it.
     */
    public void setViewPadding(int left, int top, int right, int bottom) {
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * The listener is not kept, so drags are never reported here, unlike the SDK with draggable
     * markers.
     */
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        polylineClickListener = listener;
    }
}
