/*
 * Copies resource ids from R into static constants grouped as layouts, view ids and raw resources,
 * so that callers can reach them through this one class.
 */
package ctrip.common;

/**
 * The resource ids the framework's views look up, held in one place.
 */
public class AppResourceIds {

    /**
     * Three picker layouts: date with time, date only and time only.
     */
    public static class Layout {
        public static final int crn_date_time_picker_date_time = R.layout.crn_date_time_picker_date_time;
        public static final int crn_date_time_picker_date = R.layout.crn_date_time_picker_date;
        public static final int crn_date_time_picker_time = R.layout.crn_date_time_picker_time;
    }

    public static class Id {
        public static final int year = R.id.year;
        public static final int month = R.id.month;
        public static final int day = R.id.day;
        public static final int hour = R.id.hour;
        public static final int minute = R.id.minute;
        public static final int date_week = R.id.date_week;
    }

    public static class raw {
        public static final int ctrip_common = R.raw.ctrip_common;
    }
}
