package com.baidu.navisdk.adapter;

import android.os.Bundle;
import android.os.Handler;

import java.util.List;

/**
 * Stand-in for the Baidu Navi SDK's IBNRoutePlanManager: plans a route through the given nodes and
 * starts guidance along it, telling the handler how planning went.
 */
public interface IBNRoutePlanManager {
    int MSG_NAVI_ROUTE_PLAN_START = 1000;
    int MSG_NAVI_ROUTE_PLAN_SUCCESS = 1002;
    int MSG_NAVI_ROUTE_PLAN_FAILED = 1003;

    void routeplanToNavi(List<BNRoutePlanNode> nodes, int preference, Bundle bundle, Handler handler);
}
