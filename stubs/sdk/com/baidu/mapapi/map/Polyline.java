package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/** Stand-in for the Baidu Map SDK's Polyline: a line through points, with its colour, width, dash and focus. */
public class Polyline extends Overlay {
    List<LatLng> points;
    int color;
    int width;
    boolean dotted;
    boolean focus;

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public void setFocus(boolean focus) {
        this.focus = focus;
    }
}
