package ctrip.foundation.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import ctrip.business.comm.CommLogUtil;
import ctrip.foundation.FoundationContextHolder;

/**
 * Debug logging over android.util.Log, written only while xlgEnabled(), and the tracking calls
 * (trace, code, metric, monitor), which go on to the UBT agent through CommLogUtil.
 */
public class LogUtil {

    private static final String TAG = "LogUtil";

    /**
     * Debug logging is on in debuggable builds.
     */
    public static boolean xlgEnabled() {
        Context context = FoundationContextHolder.getContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (xlgEnabled()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String msg, Throwable throwable) {
        if (xlgEnabled()) {
            Log.d(TAG, String.valueOf(msg), throwable);
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (xlgEnabled()) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg, Throwable throwable) {
        e(TAG, msg, throwable);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        if (xlgEnabled()) {
            Log.e(tag, String.valueOf(msg), throwable);
        }
    }

    public static void logTrace(String key, Map<String, ?> data) {
        CommLogUtil.logTrace(key, data);
    }

    /**
     * The agent has one trace channel, so this is sent like logTrace.
     */
    public static void logRealtimeTrace(String key, Map<String, ?> data) {
        CommLogUtil.logTrace(key, data);
    }

    /**
     * A user action code (a tap, a tab) is sent as a trace under its code.
     */
    public static void logCode(String code) {
        logCode(code, new HashMap<String, Object>());
    }

    public static void logCode(String code, Map<String, ?> data) {
        CommLogUtil.logTrace(code, data);
    }

    /**
     * Metric tags are sent as strings, e.g. the value 1 becomes "1".
     */
    public static void logMetric(String key, Number value, Map<String, ?> tags) {
        Map<String, String> stringTags = null;
        if (tags != null) {
            stringTags = new HashMap<String, String>();
            for (Map.Entry<String, ?> entry : tags.entrySet()) {
                stringTags.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        logMetrics(key, value, stringTags);
    }

    public static void logMetrics(String key, Number value, Map<String, String> tags) {
        CommLogUtil.logMetrics(key, value, tags);
    }

    public static void logMonitor(String key, Number value, Map<String, String> tags) {
        CommLogUtil.logMonitor(key, value, tags == null ? null : new HashMap<String, String>(tags));
    }
}
