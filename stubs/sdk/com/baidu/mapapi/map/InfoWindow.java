package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu Map SDK's InfoWindow: a view shown above a position. The view, position
 * and offset are not kept, since nothing reads them.
 */
public class InfoWindow {

    public InfoWindow(View view, LatLng position, int yOffset) {
    }
}
