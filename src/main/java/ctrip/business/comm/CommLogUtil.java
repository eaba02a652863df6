/*
 * Logging helpers for the communication layer. Debug and error lines reach Android Log only while
 * LogUtil.xlgEnabled is true. Trace, metric and monitor events are forwarded by reflection to the
 * UBTMobileAgent singleton, and any Exception raised while reflecting, including a missing agent
 * class, is printed rather than thrown.
 */
package ctrip.business.comm;

import android.util.Log;

import ctrip.android.basebusiness.env.Env;
import ctrip.foundation.util.LogUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class CommLogUtil {

    // 打印通讯日志（DataLog、CommExpLog）
    public static void writeCommLog(CommTask task) {
        // Checked first so the request, response and exception records are not built at all when
        // logging is off, even though d would suppress the output anyway.
        if (!isLogOpen()) {
            return;
        }
        DataLog requestDataLog = DataLog.fromRequest(task, task.getRequestData());
        d("comm_log", "requestLog: " + (requestDataLog == null ? "{}" : requestDataLog.toJson().toString()));
        DataLog responseDataLog = DataLog.fromResponse(task, task.getResponseData());
        d("comm_log", "responseLog: " + (responseDataLog == null ? "{}" : responseDataLog.toJson().toString()));
        CommExpLog commExpLog = CommExpLog.create(task);
        d("comm_log", "commExpLog: " + (commExpLog == null ? "{}" : commExpLog.toString()));

    }

    public static void logTrace(String key, Object map) {
        try {
            Class<?> agentClass = Class.forName("com.ctrip.ubt.mobile.UBTMobileAgent");
            Method getInstance = agentClass.getMethod("getInstance");
            // getInstance is static, so the receiver passed to invoke is ignored. The same holds
            // in logMetrics and logMonitor.
            Object agent = getInstance.invoke(agentClass);

            // The lookup uses exact parameter types. An agent without a matching trace(String,
            // Object) signature throws NoSuchMethodException, which the catch below absorbs.
            Method trackMethod = agentClass.getMethod("trace", String.class, Object.class);
            trackMethod.invoke(agent, key, map);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void logMetrics(String key, Number value, Map<String, String> tags) {
        try {
            Class<?> agentClass = Class.forName("com.ctrip.ubt.mobile.UBTMobileAgent");
            Method getInstance = agentClass.getMethod("getInstance");
            Object agent = getInstance.invoke(agentClass);

            Method metricsMethod = agentClass.getMethod("sendMetric", String.class, Number.class, Map.class);
            metricsMethod.invoke(agent, key, value, tags);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void logMonitor(String key, Number value, HashMap<String, String> map) {
        try {
            Class<?> agentClass = Class.forName("com.ctrip.ubt.mobile.UBTMobileAgent");
            Method getInstance = agentClass.getMethod("getInstance");
            Object agent = getInstance.invoke(agentClass);

            Method monitorMethod = agentClass.getMethod("trackMonitor", String.class, Number.class, Map.class);
            monitorMethod.invoke(agent, key, value, map);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void d(String tag, String msg) {
        if (!isLogOpen()) {
            return;
        }

        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (!isLogOpen()) {
            return;
        }

        Log.e(tag, msg);
    }

    public static boolean isProductEnv() {
        if (Env.isProductEnv()) {
            return true;
        }
        return false;
    }

    /**
     * The shared gate for d, e and writeCommLog.
     */
    public static boolean isLogOpen(){
        return LogUtil.xlgEnabled();
    }
}
