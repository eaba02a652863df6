package ctrip.business.share.util;

import java.util.Map;

import ctrip.foundation.util.LogUtil;

/**
 * The share module's traces, sent on through the foundation's UBT trace.
 */
public class CTLocLogUtil {
    public static void logTrace(String key, Map<String, ?> data) {
        LogUtil.logTrace(key, data);
    }
}
