package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Baidu Navi SDK's BaiduNaviManagerFactory. Its navigation manager starts at once
 * (there is no licence server to ask) and fails with code 1 when the root folder it is given is
 * missing; its TTS manager has no speaker to start. Its route planner fails
 * before the navigation manager has started or with fewer than two nodes, else it reports success
 * and keeps the guided route (guidedRoute), since no guidance screen runs here.
 */
public class BaiduNaviManagerFactory {
    private static final NaviManager NAVI = new NaviManager();
    private static final TTSManager TTS = new TTSManager();
    private static final RoutePlanManager ROUTE_PLAN = new RoutePlanManager();

    public static IBaiduNaviManager getBaiduNaviManager() {
        return NAVI;
    }

    public static IBNTTSManager getTTSManager() {
        return TTS;
    }

    public static IBNRoutePlanManager getRoutePlanManager() {
        return ROUTE_PLAN;
    }

    /** The nodes of the route being guided, or null. */
    public static java.util.List<BNRoutePlanNode> guidedRoute() {
        return ROUTE_PLAN.guided;
    }

    static class RoutePlanManager implements IBNRoutePlanManager {
        java.util.List<BNRoutePlanNode> guided;

        @Override
        public void routeplanToNavi(java.util.List<BNRoutePlanNode> nodes, int preference, android.os.Bundle bundle,
                                    android.os.Handler handler) {
            handler.sendEmptyMessage(MSG_NAVI_ROUTE_PLAN_START);
            if (!NAVI.isInited() || nodes == null || nodes.size() < 2) {
                handler.sendEmptyMessage(MSG_NAVI_ROUTE_PLAN_FAILED);
                return;
            }
            guided = new java.util.ArrayList<>(nodes);
            handler.sendEmptyMessage(MSG_NAVI_ROUTE_PLAN_SUCCESS);
        }
    }

    static class NaviManager implements IBaiduNaviManager {
        private boolean inited;

        @Override
        public void init(Activity activity, String sdcardRootPath, String appFolderName, INaviInitListener listener) {
            listener.initStart();
            if (sdcardRootPath == null || !new java.io.File(sdcardRootPath).isDirectory()) {
                listener.initFailed(1);
                return;
            }
            listener.onAuthResult(0, "authorized");
            inited = true;
            listener.initSuccess();
        }

        @Override
        public boolean isInited() {
            return inited;
        }
    }

    static class TTSManager implements IBNTTSManager {
        @Override
        public void initTTS(Context context, String sdcardRootPath, String appFolderName, String appId) {
        }
    }
}
