package ctrip.basebusiness.ui.calendar;

import java.util.Calendar;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;

public class CalendarUtil {

    public static int getStatusBarHeight() {
        return DeviceUtil.getStatusBarHeight(FoundationContextHolder.getContext());
    }

    /** Same year and day of year; two nulls are the same date, one null is not. */
    public static boolean isSameDate(Calendar a, Calendar b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
