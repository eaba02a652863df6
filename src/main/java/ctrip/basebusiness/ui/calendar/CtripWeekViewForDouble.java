/*
 * Stores the bounds, both dates, the side and the two labels in initValue, and the overridden
 * hooks read them when the base row draws. initValue must run before drawing, since without bounds
 * no day can be chosen.
 */
package ctrip.basebusiness.ui.calendar;

import android.content.Context;

import java.util.Calendar;

import ctrip.basebusiness.ui.calendar.CalendarDataManager.CalendarDay;

/**
 * A week row of the departure/return picker: on the departure side days in min..max can be
 * chosen, on the return side days in backMin..backMax; both dates are marked and the days between
 * shaded.
 */
public class CtripWeekViewForDouble extends CtripWeekViewBase {
    private Calendar minDate, maxDate, backMinDate, backMaxDate, selectedDate, returnDate;
    private boolean isLeft;
    private String departText, arriveText;

    public CtripWeekViewForDouble(Context context, CtripCalendarTheme theme, boolean isLeft, boolean isFourLines, boolean isDefaultDisable) {
        super(context, theme, isFourLines, isDefaultDisable);
        // initValue sets the side again and replaces this value.
        this.isLeft = isLeft;
    }

    public void initValue(Calendar minDate, Calendar maxDate, Calendar backMinDate, Calendar backMaxDate, Calendar selectedDate,
                          Calendar returnDate, boolean isLeft, String departText, String arriveText) {
        this.minDate = minDate;
        this.maxDate = maxDate;
        this.backMinDate = backMinDate;
        this.backMaxDate = backMaxDate;
        this.selectedDate = selectedDate;
        this.returnDate = returnDate;
        this.isLeft = isLeft;
        this.departText = departText;
        this.arriveText = arriveText;
    }

    @Override
    protected boolean isSelectable(CalendarDay day) {
        // The side picks the bounds: on the return side a day before backMin is greyed even when
        // it lies within min..max.
        return super.isSelectable(day) && (isLeft ? within(day.getDate(), minDate, maxDate) : within(day.getDate(), backMinDate, backMaxDate));
    }

    @Override
    protected boolean isSelected(CalendarDay day) {
        return CalendarUtil.isSameDate(day.getDate(), selectedDate) || CalendarUtil.isSameDate(day.getDate(), returnDate);
    }

    @Override
    protected boolean isInRange(CalendarDay day) {
        // Strictly between the two dates, so the chosen days themselves are not shaded; when the
        // return date is not after the departure date, nothing is shaded.
        return selectedDate != null && returnDate != null && day.getDate().after(selectedDate) && day.getDate().before(returnDate);
    }

    @Override
    protected String getSelectedLabel(CalendarDay day) {
        // When both dates fall on the same day, the departure text is shown.
        return CalendarUtil.isSameDate(day.getDate(), selectedDate) ? departText : arriveText;
    }
}
