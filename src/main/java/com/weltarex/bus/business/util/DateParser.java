package com.weltarex.bus.business.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Reads dates and steps a day forward or back.
 */
public class DateParser {

    /** The text in the pattern as milliseconds, or 0 when it does not fit the pattern. */
    public static long parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static long toMillis(String text, String pattern) {
        return parse(text, pattern);
    }

    public static Date getNextDay(Date date) {
        return addDays(date, 1);
    }

    public static Date getPreviousDay(Date date) {
        return addDays(date, -1);
    }

    public static Date nextDay(Date date) {
        return addDays(date, 1);
    }

    public static Date previousDay(Date date) {
        return addDays(date, -1);
    }

    private static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }
}
