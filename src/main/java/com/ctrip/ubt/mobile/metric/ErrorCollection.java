package com.ctrip.ubt.mobile.metric;

import com.ctrip.ubt.mobile.util.LogCatUtil;

/**
 * Collects the engine's own errors (connect, send, host lookup) by where they happened.
 */
public class ErrorCollection {
    private static final ErrorCollection INSTANCE = new ErrorCollection();

    public static ErrorCollection getInstance() {
        return INSTANCE;
    }

    public void putError(String where, String message) {
        LogCatUtil.e("UBTMobileAgent-ErrorCollection", where + ": " + message);
    }
}
