package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Stand-in for the Baidu Search SDK's RoutePlanSearch. With no road network here, it answers each search
 * on the main thread with one straight-line route between the two points: its distance is the
 * great-circle distance, its duration that distance at 40 km/h driving or 5 km/h walking. A search
 * without both points finds nothing.
 */
public class RoutePlanSearch {
    private static final double DRIVING_MPS = 40 / 3.6, WALKING_MPS = 5 / 3.6;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        final DrivingRouteResult result = new DrivingRouteResult();
        LatLng from = at(option.from), to = at(option.to);
        if (from == null || to == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            // The SDK's distance and duration follow roads; here they follow the straight line, so
            // 10000 m gives 900 s driving and 7200 s walking.
            int distance = (int) Math.round(DistanceUtil.getDistance(from, to));
            // The route has one step holding only its two ends, unlike the SDK's many steps along
            // the road.
            DrivingRouteLine.DrivingStep step = new DrivingRouteLine.DrivingStep(Arrays.asList(from, to));
            result.routeLines = new ArrayList<>(Collections.singletonList(new DrivingRouteLine(new RouteNode(from),
                    new RouteNode(to), Collections.singletonList(step), distance, (int) Math.round(distance / DRIVING_MPS))));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        final WalkingRouteResult result = new WalkingRouteResult();
        LatLng from = at(option.from), to = at(option.to);
        if (from == null || to == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            int distance = (int) Math.round(DistanceUtil.getDistance(from, to));
            WalkingRouteLine.WalkingStep step = new WalkingRouteLine.WalkingStep(Arrays.asList(from, to));
            result.routeLines = new ArrayList<>(Collections.singletonList(new WalkingRouteLine(new RouteNode(from),
                    new RouteNode(to), Collections.singletonList(step), distance, (int) Math.round(distance / WALKING_MPS))));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetWalkingRouteResult(result);
                }
            }
        });
        return true;
    }

    /** Stops the search: results still pending reach no listener. */
    public void destroy() {
        listener = null;
    }

    private static LatLng at(PlanNode node) {
        return node == null ? null : node.location;
    }
}
