package ctrip.android.reactnative.utils;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class RNUtils {

    /** The calendar at time ms, in China's time zone (GMT+8) when gmt8 is set, else in the device's. */
    public static Calendar getCalendar(long ms, boolean gmt8) {
        Calendar calendar = gmt8 ? Calendar.getInstance(TimeZone.getTimeZone("GMT+8")) : Calendar.getInstance();
        calendar.setTimeInMillis(ms);
        return calendar;
    }

    /** A number sent by JS as a string; 0 when there is none. */
    public static long parseLong(String value) {
        try {
            return (long) Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public static String toLowerCase(String value) {
        return value == null ? null : value.toLowerCase(Locale.US);
    }
}
