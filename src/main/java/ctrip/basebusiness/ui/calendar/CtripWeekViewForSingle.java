/*
 * Narrows the base week row's selectable days to a min..max window and marks one chosen date with
 * a caller-given label. The three overrides read only what initValue stored, so the row shows
 * neither window nor selection until initValue has run.
 */
package ctrip.basebusiness.ui.calendar;

import android.content.Context;

import java.util.Calendar;

import ctrip.basebusiness.ui.calendar.CalendarDataManager.CalendarDay;

/**
 * A week row of the single-date picker: days in min..max can be chosen, the selected one is
 * marked with the depart text.
 */
public class CtripWeekViewForSingle extends CtripWeekViewBase {
    private Calendar minDate, maxDate, selectedDate;
    private String departText;

    public CtripWeekViewForSingle(Context context, CtripCalendarTheme theme, boolean isFourLines, boolean isDefaultDisable) {
        super(context, theme, isFourLines, isDefaultDisable);
    }

    public void initValue(Calendar minDate, Calendar maxDate, Calendar selectedDate, String departText) {
        this.minDate = minDate;
        this.maxDate = maxDate;
        this.selectedDate = selectedDate;
        this.departText = departText;
    }

    @Override
    protected boolean isSelectable(CalendarDay day) {
        // Both tests must hold: the base row's own rule and the min..max window.
        return super.isSelectable(day) && within(day.getDate(), minDate, maxDate);
    }

    @Override
    protected boolean isSelected(CalendarDay day) {
        // Only the day matching selectedDate counts as selected, and this does not check
        // isSelectable, so a selected date outside the window is still marked.
        return CalendarUtil.isSameDate(day.getDate(), selectedDate);
    }

    @Override
    protected String getSelectedLabel(CalendarDay day) {
        // Every selected day gets the same label, the depart text, whatever its date.
        return departText;
    }
}
