package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

/** Stand-in for the Baidu Search SDK's DrivingRouteLine: a planned driving route. */
public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {

    DrivingRouteLine(RouteNode starting, RouteNode terminal, List<DrivingStep> steps, int distance, int duration) {
        super(starting, terminal, steps, distance, duration);
    }

    public static class DrivingStep extends RouteStep {
        DrivingStep(List<LatLng> wayPoints) {
            super(wayPoints);
        }

        /** Traffic states of the legs between the way points; none are known here. */
        public int[] getTrafficList() {
            return null;
        }
    }
}
