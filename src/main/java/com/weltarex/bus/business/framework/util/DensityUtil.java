/*
 * Converts dp to pixels with the current display density, reads screen and status-bar sizes, and
 * parses a departure time string through DateParser.
 */
package com.weltarex.bus.business.framework.util;

import android.content.Context;

import com.weltarex.bus.business.util.DateParser;

import ctrip.foundation.util.DeviceUtil;

/**
 * Sizes in pixels for the screen the app runs on.
 */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds: at density 2.75, 10 dp is 27.5 + 0.5 = 28 px;
        // negative values truncate toward zero, so -10 dp gives -27.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, int dp) {
        return dp2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return DeviceUtil.getStatusBarHeight(context);
    }

    /** A departure "yyyy-MM-dd HH:mm" in milliseconds. */
    public static long parseDateTime(String dateTime) {
        return DateParser.parse(dateTime, "yyyy-MM-dd HH:mm");
    }
}
