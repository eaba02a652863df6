package com.baidu.mapapi.model;

/** Stand-in for the Baidu Map SDK's LatLng: a latitude and longitude pair (BD09 unless said otherwise). */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "latitude: " + latitude + ", longitude: " + longitude;
    }
}
