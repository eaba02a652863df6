package ctrip.foundation.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. Time stamps are "yyyyMMddHHmmss" strings in the default time zone.
 */
public class DateUtil {

    private static final String TIME_FORMAT = "yyyyMMddHHmmss";

    /**
     * The fixed-date public holidays, as MMdd and name. Holidays that move with the lunar
     * calendar come only from the "Holiday" mobile config.
     */
    private static final String[][] FIXED_HOLIDAYS = {
            {"0101", "元旦"},
            {"0501", "劳动节"},
            {"1001", "国庆节"},
    };

    public static Calendar getCurrentCalendar() {
        return CtripTime.getCurrentCalendar();
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(getCurrentCalendar().getTime());
    }

    /**
     * The milliseconds from time stamp b to time stamp a, both cut to the given level first:
     * 1 year, 2 month, 3 day, 4 hour, 5 minute, 6 second. For example "20240503101530" and
     * "20240503100000" at level 5 give 900000. A missing or unreadable stamp gives 0.
     */
    public static long compareDateStringByLevel(String a, String b, int level) {
        Date dateA = parseToLevel(a, level);
        Date dateB = parseToLevel(b, level);
        if (dateA == null || dateB == null) {
            return 0;
        }
        return dateA.getTime() - dateB.getTime();
    }

    private static Date parseToLevel(String stamp, int level) {
        int[] lengths = {4, 6, 8, 10, 12, 14};
        int length = lengths[Math.max(1, Math.min(level, 6)) - 1];
        if (stamp == null || stamp.length() < length) {
            return null;
        }
        try {
            return new SimpleDateFormat(TIME_FORMAT.substring(0, length), Locale.US).parse(stamp.substring(0, length));
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Whole months from min to max, e.g. 15 Jan to 3 Mar gives 2.
     */
    public static int getCalenderMonthDuration(Calendar min, Calendar max) {
        return (max.get(Calendar.YEAR) - min.get(Calendar.YEAR)) * 12
                + max.get(Calendar.MONTH) - min.get(Calendar.MONTH);
    }

    /**
     * The name of the fixed-date holiday on yyyyMMdd, or "" when there is none.
     */
    public static String getHolidayString(String ymd) {
        if (ymd == null || ymd.length() < 8) {
            return "";
        }
        String monthDay = ymd.substring(4, 8);
        for (String[] holiday : FIXED_HOLIDAYS) {
            if (holiday[0].equals(monthDay)) {
                return holiday[1];
            }
        }
        return "";
    }

    /**
     * The day type of a calendar whose MONTH field holds the month counted from 1 (CtripHolidayUtil
     * moves its copy one month on before calling): 2 for a fixed-date holiday, -1 otherwise.
     */
    public static int checkVacation(Calendar calendar) {
        String ymd = String.format(Locale.US, "%04d%02d%02d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return getHolidayString(ymd).length() > 0 ? 2 : -1;
    }
}
