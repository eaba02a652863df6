package ctrip.android.service;

import ctrip.foundation.util.LogUtil;

/**
 * The services' timing and error log.
 */
public class ServiceLog {

    public static void e(String tag, String msg) {
        LogUtil.e(tag, msg);
    }
}
