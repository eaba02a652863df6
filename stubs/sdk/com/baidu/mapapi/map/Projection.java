package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu Map SDK's Projection: Web Mercator between coordinates and view pixels, centred on the map status. */
public class Projection {
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    static double y(double latitude) {
        double s = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private double scale() {
        return 256 * Math.pow(2, map.getMapStatus().zoom);
    }

    public Point toScreenLocation(LatLng point) {
        LatLng c = map.getMapStatus().target;
        double s = scale();
        // Rotation and overlook are ignored here, unlike the SDK, whose projection follows them as
        // well as target and zoom.
        return new Point((int) Math.round(map.width() / 2.0 + (x(point.longitude) - x(c.longitude)) * s),
                (int) Math.round(map.height() / 2.0 + (y(point.latitude) - y(c.latitude)) * s));
    }

    public LatLng fromScreenLocation(Point point) {
        LatLng c = map.getMapStatus().target;
        double s = scale();
        double px = x(c.longitude) + (point.x - map.width() / 2.0) / s;
        double py = y(c.latitude) + (point.y - map.height() / 2.0) / s;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py))));
        return new LatLng(lat, px * 360 - 180);
    }
}
