package ctrip.basebusiness.ui.calendar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ctrip.foundation.util.CtripTime;

/**
 * Builds the calendar's cells: one list per month, weeks starting on Sunday, the first week padded
 * with empty cells before the 1st and the last one after the month's end, so each list holds a
 * multiple of 7. Each day carries its holiday name and day type from CtripHolidayUtil.
 */
public class CalendarDataManager {
    /** Months built from the first month on; a screen shows at most its nTotalMonth of them. */
    private static final int MONTH_COUNT = 24;

    private static CalendarDataManager instance;

    private Calendar currentDate;
    private final List<CalendarDay> holidays = new ArrayList<>();

    public static synchronized CalendarDataManager getInstance() {
        if (instance == null) {
            instance = new CalendarDataManager();
        }
        return instance;
    }

    /** The day shown as today. */
    public void setCurrentDate(Calendar currentDate) {
        this.currentDate = currentDate;
    }

    /** The built days that have a holiday name, in date order. */
    public List<CalendarDay> getHolidays() {
        return holidays;
    }

    /** Months from min's month, or from the current date's when min is null. */
    public ArrayList<ArrayList<CalendarDay>> buildAllDates(Calendar min) {
        holidays.clear();
        Calendar today = currentDate != null ? currentDate : CtripTime.getCurrentCalendar();
        Calendar month = CtripTime.getCurrentCalendar();
        month.clear();
        Calendar first = min != null ? min : today;
        month.set(first.get(Calendar.YEAR), first.get(Calendar.MONTH), 1);
        CtripHolidayUtil holidayUtil = CtripHolidayUtil.getInstance();
        ArrayList<ArrayList<CalendarDay>> allDates = new ArrayList<>();
        for (int m = 0; m < MONTH_COUNT; m++) {
            ArrayList<CalendarDay> days = new ArrayList<>();
            for (int i = Calendar.SUNDAY; i < month.get(Calendar.DAY_OF_WEEK); i++) {
                days.add(new CalendarDay(null));
            }
            int daysInMonth = month.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int d = 1; d <= daysInMonth; d++) {
                Calendar date = (Calendar) month.clone();
                date.set(Calendar.DAY_OF_MONTH, d);
                CalendarDay day = new CalendarDay(date);
                day.holidayName = holidayUtil.getHolidayName(CtripHolidayUtil.formatDateKey(
                        date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, d));
                day.dayType = holidayUtil.getDayType(date);
                day.today = CalendarUtil.isSameDate(date, today);
                if (day.holidayName != null && day.holidayName.length() > 0) {
                    holidays.add(day);
                }
                days.add(day);
            }
            while (days.size() % 7 != 0) {
                days.add(new CalendarDay(null));
            }
            allDates.add(days);
            month.add(Calendar.MONTH, 1);
        }
        return allDates;
    }

    public void reset() {
        holidays.clear();
        currentDate = null;
    }

    /**
     * One cell: a date at midnight, or an empty padding cell with no date. Callers add a title
     * (e.g. a price) and subtitle with their colours, or disable the day.
     */
    public static class CalendarDay implements Serializable {
        private static final long serialVersionUID = 1L;

        private final Calendar date;
        private boolean disabled;
        String holidayName = "";
        /** 1 work day, 2 holiday, -1 neither (CtripHolidayUtil.getDayType). */
        int dayType = -1;
        boolean today;
        String title;
        int titleColor = 0xFF999999;
        String subTitle;
        int subTitleColor = 0xFF999999;

        public CalendarDay(Calendar date) {
            this.date = date;
        }

        public Calendar getCalendar() {
            return date;
        }

        public Calendar getDate() {
            return date;
        }

        /** A real day that is not disabled. */
        public boolean isAvailable() {
            return date != null && !disabled;
        }

        public boolean isDisabled() {
            return date == null || disabled;
        }

        public void disable() {
            disabled = true;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleColor(int titleColor) {
            this.titleColor = titleColor;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public void setSubTitleColor(int subTitleColor) {
            this.subTitleColor = subTitleColor;
        }
    }
}
