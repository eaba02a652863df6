package com.weltarex.bus.business.framework.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import ctrip.foundation.util.DeviceUtil;

/**
 * Dates as the bus server reads them ("yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss"), and small device facts.
 */
public class DateFormatUtil {

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    /** The request date: "yyyy-MM-dd". */
    public static String format(long millis) {
        return format(millis, "yyyy-MM-dd");
    }

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** The arrival time sent with a report: "yyyy-MM-dd HH:mm:ss". */
    public static String formatNow() {
        return format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
    }

    public static String currentDateTime() {
        return formatNow();
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE.matcher(text).matches();
    }

    public static String getDeviceId() {
        return DeviceUtil.getAndroidID();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
