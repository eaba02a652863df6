package com.ctrip.ubt.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.Header;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.common.UBTData;
import com.ctrip.ubt.mobile.common.WriteSequence;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The tracking agent: traces, metrics and monitors logged by the app go to the collector. Nothing
 * is logged before init. The current page is the activity last resumed; each new page gets a new
 * page view id (pvid).
 */
public class UBTMobileAgent {
    private static final UBTMobileAgent INSTANCE = new UBTMobileAgent();

    /** The visitor id, kept in the config across starts. */
    public static String vid = "";
    public long lastActionTime;

    private boolean initialized;
    private boolean runInMainProcess;
    private Environment env;
    private String appId;
    private String clientId;
    private final Map<String, String> agentInfo = new HashMap<>();
    private Map<String, String> globalVars = new HashMap<>();
    private volatile String page = "";
    private volatile long pvid;

    public static UBTMobileAgent getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the engine; only the first call counts.
     */
    public synchronized void init(Context context, String appId, String clientId, boolean runInMainProcess, Environment env) {
        if (initialized) {
            return;
        }
        this.appId = appId;
        this.clientId = clientId;
        this.runInMainProcess = runInMainProcess;
        this.env = env;
        agentInfo.put("os", "Android");
        agentInfo.put("osv", Build.VERSION.RELEASE);
        agentInfo.put("model", Build.MODEL);
        Context app = context.getApplicationContext();
        UBTInitiator.getInstance().init(app);
        vid = DispatcherContext.getInstance().getConfigString("UBT_VID", "");
        if (vid.isEmpty()) {
            vid = UUID.randomUUID().toString();
            DispatcherContext.getInstance().updateConfig(Collections.singletonMap("UBT_VID", vid));
        }
        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(new PageTracker());
        }
        initialized = true;
    }

    /**
     * Sent with every record as the custom variables; values as strings.
     */
    public void setGlobalVars(Map<String, ?> vars) {
        globalVars = toStringMap(vars);
    }

    /**
     * A map value is sent as the trace's extra data, any other value under "data".
     */
    public void trace(String key, Object value) {
        Map<String, String> extra = value instanceof Map ? toStringMap((Map<String, ?>) value)
                : value == null ? null : Collections.singletonMap("data", String.valueOf(value));
        log("m_trace", "3", key, extra);
    }

    public void sendMetric(String name, Number value, Map<String, ?> tags) {
        log("m_metric", "3", name, value, toStringMap(tags));
    }

    /**
     * Monitors are sent at once, on the real-time connection.
     */
    public void trackMonitor(String name, Number value, Map<String, ?> tags) {
        log("m_monitor", "1", name, value, toStringMap(tags));
    }

    /**
     * A React Native error, with what is known of its package, as a trace.
     */
    public void wrapReactJSException(Map<String, ?> extras) {
        trace("o_crn_js_exception", extras);
    }

    /**
     * The page, its pvid, the visitor id and the session id; null before init.
     */
    public Map<String, String> getCurrentPage() {
        if (!initialized) {
            return null;
        }
        Map<String, String> current = new HashMap<>();
        current.put("page", page);
        current.put("pvid", String.valueOf(pvid));
        current.put("vid", vid);
        current.put("sid", String.valueOf(WriteSequence.getSidSequenceNum()));
        return current;
    }

    public boolean isRunInMainProcess() {
        return runInMainProcess;
    }

    public Environment getCurrentEnv() {
        return env;
    }

    /**
     * Body: pvid, time, page, then the record's own fields (UBTDataToProtobuf reads them by index).
     */
    private void log(String type, String level, Object... fields) {
        if (!initialized) {
            return;
        }
        long now = System.currentTimeMillis();
        Header header = new Header(type, "1");
        header.addCommon(agentInfo);
        header.addCommon(appId);
        header.addCommon(clientId);
        header.addCommon(vid);
        header.addCommon(WriteSequence.getSidSequenceNum());
        header.addCommon(globalVars);
        UBTData data = new UBTData(header);
        List<Object> body = data.getBody().getData();
        body.add(pvid);
        body.add(now);
        body.add(page);
        Collections.addAll(body, fields);
        Message message = new Message(type, level, (short) 0, now, null);
        message.setUbtData(data);
        message.setExpireTime(now + DispatcherContext.getInstance().getTTLByType(type));
        Producer.getInstance().add(message);
    }

    private static Map<String, String> toStringMap(Map<String, ?> map) {
        if (map == null) {
            return null;
        }
        Map<String, String> strings = new HashMap<>();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            strings.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return strings;
    }

    private class PageTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            String resumed = activity.getClass().getSimpleName();
            if (!resumed.equals(page)) {
                page = resumed;
                pvid++;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
