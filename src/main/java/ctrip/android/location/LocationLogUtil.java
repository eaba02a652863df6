/*
 * Logging helpers for the location module. d and e write under one tag only after
 * setLogEnable(true). logTrace and logMonitor call UBTMobileAgent through reflection, so the
 * module needs no compile-time link to it. If that class or method is missing, the call fails and
 * only an error log line results, which is itself silent unless logging is enabled.
 */
package ctrip.android.location;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.Map;

class LocationLogUtil {
    public static final String TAG = "CTLocation_Tag";

    /**
     * Off by default. The flag is static, so one switch covers every caller.
     */
    private static boolean mLogEnable = false;

    public static void setLogEnable(boolean flag) {
        mLogEnable = flag;
    }

    public static void d(String message) {
        if(mLogEnable) {
            Log.d(TAG, message);
        }
    }

    public static void e(String message) {
        if(mLogEnable) {
            Log.e(TAG, message);
        }
    }

    /**
     * UBT logTrace
     * 为了在不依赖UBT的情况下把日志插入携程的埋点中, 采用这种办法
     *
     * @param key
     */
    public static void logTrace(String key, Object value) {
        try {
            Class<?> ubtMobileAgent = Class.forName("com.ctrip.ubt.mobile.UBTMobileAgent");
            Method getInstance = ubtMobileAgent.getMethod("getInstance");
            // 得到单例对象
            Object agent = getInstance.invoke(ubtMobileAgent);
            Method traceMethod = ubtMobileAgent.getMethod("trace", String.class, Object.class);
            traceMethod.invoke(agent, key, value);
        } catch (Exception e) {
            e(e.toString());
        }
    }

    public static void logMonitor(String key, Number value, Map<String, Object> tagMap){
        try {
            Class<?> ubtMobileAgent = Class.forName("com.ctrip.ubt.mobile.UBTMobileAgent");
            Method getInstance = ubtMobileAgent.getMethod("getInstance");
            // 得到单例对象
            Object agent = getInstance.invoke(ubtMobileAgent);
            // getMethod needs exact parameter types (String, Number, Map), or it throws and the
            // event is dropped.
            Method traceMethod = ubtMobileAgent.getMethod("trackMonitor", String.class, Number.class,Map.class);
            traceMethod.invoke(agent, key, value, tagMap);
        } catch (Exception e) {
            e(e.toString());
        }
    }
}
