package com.baidu.mapapi.map;

/** Stand-in for the Baidu Map SDK's MyLocationConfiguration: how the my-location layer is drawn; the stand-in map draws none, so nothing is kept. */
public class MyLocationConfiguration {
    public enum LocationMode {
        NORMAL
    }

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor marker) {
    }

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor marker,
                                   int fillColor, int strokeColor) {
    }
}
