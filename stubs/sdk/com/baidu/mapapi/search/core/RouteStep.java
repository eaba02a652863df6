package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/** Stand-in for the Baidu Search SDK's RouteStep: one leg of a route and the points it passes. */
public class RouteStep {
    private final List<LatLng> wayPoints;

    public RouteStep(List<LatLng> wayPoints) {
        this.wayPoints = wayPoints;
    }

    public List<LatLng> getWayPoints() {
        return wayPoints;
    }
}
