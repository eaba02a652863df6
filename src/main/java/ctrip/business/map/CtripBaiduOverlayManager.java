/*
 * Holds one route as a point list plus the overlays drawn for it on a BaiduMap. Subclasses set
 * mPoints and mDash; addToMap then replaces any earlier drawing with one polyline in the current
 * colour, width and dash style, and the zoom methods fit the camera to the same points. The style
 * setters affect only the next addToMap, not a line already drawn.
 */
package ctrip.business.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a route as one polyline on a Baidu map, in the colour and width it is given, and fits the map
 * to it; removeFromMap takes it off again.
 */
public abstract class CtripBaiduOverlayManager {
    /**
     * May be null: drawing and the click hook are then skipped, and the zoom methods do nothing
     * because bounds() returns null.
     */
    protected final BaiduMap mBaiduMap;
    protected List<LatLng> mPoints = new ArrayList<>();
    protected boolean mDash;
    /**
     * The overlays this manager drew, used both to remove them and to limit polyline clicks to its
     * own lines.
     */
    private final List<Overlay> mOverlays = new ArrayList<>();
    private int mLineColor = 0xFF00A8FF;
    private int mLineWidth = 12;
    private BaiduMap.OnPolylineClickListener mPolylineClickListener;

    public CtripBaiduOverlayManager(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    /** The way points of a planned route, in order, each shared point once. */
    protected static List<LatLng> pointsOf(RouteLine<? extends RouteStep> line) {
        List<LatLng> points = new ArrayList<>();
        // A null route or step list gives an empty list, for which addToMap draws nothing.
        if (line != null && line.getAllStep() != null) {
            for (RouteStep step : line.getAllStep()) {
                for (LatLng point : step.getWayPoints()) {
                    LatLng last = points.isEmpty() ? null : points.get(points.size() - 1);
                    // Only adjacent repeats are dropped: a step ending where the next begins adds
                    // that point once, but a point reached again later is kept.
                    if (last == null || last.latitude != point.latitude || last.longitude != point.longitude) {
                        points.add(point);
                    }
                }
            }
        }
        return points;
    }

    public void setRouteLineColor(int color) {
        mLineColor = color;
    }

    public void setRouteLineWidth(int width) {
        mLineWidth = width;
    }

    public void setPolineClick(BaiduMap.OnPolylineClickListener listener) {
        mPolylineClickListener = listener;
        if (mBaiduMap != null) {
            // Replaces any polyline click listener the map already had; the wrapper answers false
            // for lines this manager did not draw.
            mBaiduMap.setOnPolylineClickListener(new BaiduMap.OnPolylineClickListener() {
                @Override
                public boolean onPolylineClick(Polyline polyline) {
                    // contains is tested first, so the listener runs only for this manager's own
                    // polyline.
                    return mOverlays.contains(polyline) && mPolylineClickListener.onPolylineClick(polyline);
                }
            });
        }
    }

    public void addToMap() {
        // Clearing first means repeated calls never stack duplicate lines.
        removeFromMap();
        // A polyline needs at least two points, so with fewer nothing is drawn.
        if (mBaiduMap != null && mPoints.size() >= 2) {
            mOverlays.add(mBaiduMap.addOverlay(new PolylineOptions().points(mPoints).color(mLineColor)
                    .width(mLineWidth).dottedLine(mDash)));
        }
    }

    public void removeFromMap() {
        for (Overlay overlay : mOverlays) {
            overlay.remove();
        }
        mOverlays.clear();
    }

    public void zoomToSpan(int animateDurationMs) {
        LatLngBounds bounds = bounds();
        if (bounds != null) {
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds), animateDurationMs);
        }
    }

    public void zoomToSpanWithPadding(int left, int top, int right, int bottom) {
        LatLngBounds bounds = bounds();
        if (bounds != null) {
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds, left, top, right, bottom));
        }
    }

    private LatLngBounds bounds() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : mPoints) {
            builder.include(point);
        }
        return mBaiduMap == null ? null : builder.build();
    }
}
