package ctrip.basebusiness.ui.calendar;

import java.util.Calendar;

/**
 * An interval picker's choice as it is handed to its listeners: the departure (left) and return
 * (right) dates, and which side was just picked.
 */
public class HolidayInfo {
    public CtripCalendarViewBase calendarView;
    public Calendar leftDate;
    public Calendar rightDate;
    public boolean isLeft;
}
