package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/** Stand-in for the Baidu Map SDK's MapStatusUpdateFactory: moves to a status, a point at the same zoom, a zoom, or a box fitted into the view. */
public class MapStatusUpdateFactory {

    public static MapStatusUpdate newMapStatus(final MapStatus status) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(BaiduMap map) {
                MapStatus now = map.getMapStatus();
                return new MapStatus(status.target != null ? status.target : now.target,
                        Float.isNaN(status.zoom) ? now.zoom : status.zoom, null);
            }
        };
    }

    public static MapStatusUpdate newLatLng(final LatLng latLng) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(BaiduMap map) {
                return new MapStatus(latLng, map.getMapStatus().zoom, null);
            }
        };
    }

    public static MapStatusUpdate zoomTo(final float zoom) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(BaiduMap map) {
                return new MapStatus(map.getMapStatus().target, zoom, null);
            }
        };
    }

    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
        return newLatLngBounds(bounds, 0, 0, 0, 0);
    }

    public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds, final int left, final int top,
                                                  final int right, final int bottom) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(BaiduMap map) {
                int w = Math.max(1, map.width() - left - right);
                int h = Math.max(1, map.height() - top - bottom);
                double dx = Math.max(1e-9, Projection.x(bounds.northeast.longitude) - Projection.x(bounds.southwest.longitude));
                double dy = Math.max(1e-9, Projection.y(bounds.southwest.latitude) - Projection.y(bounds.northeast.latitude));
                // The zoom is not clamped here, so a box of one point gives a huge zoom, unlike
                // the Baidu Map SDK, which keeps zoom within its map's levels.
                double zoom = Math.min(Math.log(w / (256 * dx)), Math.log(h / (256 * dy))) / Math.log(2);
                return new MapStatus(bounds.getCenter(), (float) zoom, null);
            }
        };
    }
}
