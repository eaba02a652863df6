/*
 * Plans a two-point route with the Baidu navigation engine and goes into its guidance. The engine
 * answers through a main-thread handler that shows a toast only when planning fails.
 */
package com.weltarex.bus.business.util.navi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.navisdk.adapter.IBNRoutePlanManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts Baidu turn-by-turn navigation from one point to another, once the navigation engine has
 * been started (MapRouteHelper.initBaiduNavi).
 */
public class RoutePlanHelper {

    public static void startNavigation(final Activity activity, BNRoutePlanNode start, BNRoutePlanNode end, int preference) {
        // Order matters: the start node first, then the end node.
        List<BNRoutePlanNode> nodes = new ArrayList<>();
        nodes.add(start);
        nodes.add(end);
        // The preference goes to the planner as given; nothing here checks it.
        BaiduNaviManagerFactory.getRoutePlanManager().routeplanToNavi(nodes, preference, null,
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        // Only the failure message is handled; every other planner message is
                        // ignored.
                        if (msg.what == IBNRoutePlanManager.MSG_NAVI_ROUTE_PLAN_FAILED) {
                            Toast.makeText(activity, "导航路线规划失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
