/*
 * A process-wide logging flag, off until enableLogging; ImageLoader reads it once, in init.
 */
package com.ctrip.android.asyncimageloader.utils;

/**
 * The image loader's logging switch.
 */
public final class L {
    static volatile boolean enabled = false;

    public static void enableLogging() {
        enabled = true;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
