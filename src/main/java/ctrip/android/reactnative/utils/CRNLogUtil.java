/*
 * Builds one tag map from the caller's extras, the instance and the URL, and sends it with the
 * metric through LogUtil.logMetric.
 */
package ctrip.android.reactnative.utils;

import com.facebook.react.ReactInstanceManager;

import java.util.HashMap;
import java.util.Map;

import ctrip.android.reactnative.CRNURL;
import ctrip.foundation.util.LogUtil;

public class CRNLogUtil {

    /** A metric tagged with the instance's id and product, and the page's URL when given. */
    public static void logCRNMetrics(ReactInstanceManager instance, CRNURL url, String name, Number value, Map<String, Object> extras) {
        // Extras go in first, so instanceID, productName and url replace keys of the same name.
        // For example, extras {"url":"a"} with a CRNURL given ends up tagged with url.getUrl().
        Map<String, Object> tags = new HashMap<>();
        if (extras != null) {
            tags.putAll(extras);
        }
        if (instance != null && instance.getCRNInstanceInfo() != null) {
            tags.put("instanceID", instance.getCRNInstanceInfo().instanceID);
            tags.put("productName", instance.getCRNInstanceInfo().inUseProductName);
        }
        if (url != null) {
            tags.put("url", url.getUrl());
        }
        LogUtil.logMetric(name, value, tags);
    }
}
