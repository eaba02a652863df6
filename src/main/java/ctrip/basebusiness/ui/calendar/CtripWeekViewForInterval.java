package ctrip.basebusiness.ui.calendar;

import android.content.Context;
import android.text.TextUtils;

import java.util.Calendar;

import ctrip.basebusiness.ui.calendar.CalendarDataManager.CalendarDay;

/**
 * A week row of the interval picker: days in min..max can be chosen; the start is marked with the
 * left label (or the depart text), the end with the right label, the days between shaded.
 */
public class CtripWeekViewForInterval extends CtripWeekViewBase {
    private Calendar minDate, maxDate, selectedDate, returnDate;
    private String departText, leftLabel, rightLabel;

    public CtripWeekViewForInterval(Context context, CtripCalendarTheme theme, boolean isFourLines, boolean isDefaultDisable) {
        super(context, theme, isFourLines, isDefaultDisable);
    }

    /** The toasts are shown by the picker itself, not by the row. */
    public void initValue(Calendar minDate, Calendar maxDate, Calendar selectedDate, Calendar returnDate, String departText,
                          String leftLabel, String leftToast, String rightLabel, String rightToast) {
        this.minDate = minDate;
        this.maxDate = maxDate;
        this.selectedDate = selectedDate;
        this.returnDate = returnDate;
        this.departText = departText;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
    }

    @Override
    protected boolean isSelectable(CalendarDay day) {
        return super.isSelectable(day) && within(day.getDate(), minDate, maxDate);
    }

    @Override
    protected boolean isSelected(CalendarDay day) {
        return CalendarUtil.isSameDate(day.getDate(), selectedDate) || CalendarUtil.isSameDate(day.getDate(), returnDate);
    }

    @Override
    protected boolean isInRange(CalendarDay day) {
        return selectedDate != null && returnDate != null && day.getDate().after(selectedDate) && day.getDate().before(returnDate);
    }

    @Override
    protected String getSelectedLabel(CalendarDay day) {
        if (CalendarUtil.isSameDate(day.getDate(), returnDate)) {
            return rightLabel;
        }
        return TextUtils.isEmpty(leftLabel) ? departText : leftLabel;
    }
}
