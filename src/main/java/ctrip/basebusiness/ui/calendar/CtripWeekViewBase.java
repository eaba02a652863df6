/*
 * Draws one calendar week row and maps taps back to its days. init() swaps in the row's cells and
 * a type, then redraws. onSizeChanged fixes the cell width at a seventh of the row, and both
 * onDraw and getDateFromOffset depend on it, while the height comes from the four-line flag.
 * Drawing asks the overridable hooks isSelectable, isSelected, isInRange and getSelectedLabel
 * about each dated cell. It reads the today and vacation-icon switches from the attached calendar
 * view, so a row without one shows neither.
 */
package ctrip.basebusiness.ui.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;

import ctrip.basebusiness.ui.calendar.CalendarDataManager.CalendarDay;
import ctrip.foundation.util.DeviceUtil;

/**
 * One week row of the calendar list: seven equal cells, each with the day number (or "今天", or
 * the holiday name), a second line with the selection label or the day's title, a subtitle in the
 * four-line form, and the 休/班 mark. Subclasses say which days can be chosen and which are
 * selected; a tap's x is turned back into the day under it.
 */
public class CtripWeekViewBase extends View {
    protected final CtripCalendarTheme theme;
    protected final boolean isFourLines;
    protected CtripCalendarViewBase calendarViewBase;
    protected ArrayList<CalendarDay> mDayNumbers = new ArrayList<>();
    private int type;
    /**
     * Zero until the first layout, so taps before it map to no day.
     */
    public int itemWidth;
    public int itemHeight;
    private Calendar animatedDate;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CtripWeekViewBase(Context context, CtripCalendarTheme theme, boolean isFourLines, boolean isDefaultDisable) {
        super(context);
        this.theme = theme;
        this.isFourLines = isFourLines;
        // 64 dp in the four-line form, 52 dp otherwise, converted to pixels once.
        itemHeight = DeviceUtil.getPixelFromDip(isFourLines ? 64 : 52);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCalendarViewBase(CtripCalendarViewBase calendarViewBase) {
        this.calendarViewBase = calendarViewBase;
    }

    /**
     * The list is kept, not copied, so later changes to a day show on the next draw.
     */
    public void init(int position, ArrayList<CalendarDay> days, int type, String monthTitle) {
        this.mDayNumbers = days;
        this.type = type;
        invalidate();
    }

    public int getType() {
        return type;
    }

    /** The cell under x, or null outside the row. */
    public CalendarDay getDateFromOffset(float x) {
        if (itemWidth <= 0) {
            return null;
        }
        // For a 1080 px row, itemWidth is 154, so x = 400 gives index 2, the Tuesday cell. A small
        // negative x such as -50 truncates to 0 and maps to the first cell.
        int index = (int) (x / itemWidth);
        return index >= 0 && index < mDayNumbers.size() ? mDayNumbers.get(index) : null;
    }

    /** The view a pop-up over the pressed day is placed by: the row itself. */
    public View getSelectDayPopView(float x) {
        return this;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public ArrayList<CalendarDay> getmDayNumbers() {
        return mDayNumbers;
    }

    /** Frames the date's cell in red. */
    public void animateDate(Calendar date) {
        animatedDate = date;
        invalidate();
    }

    protected boolean isSelectable(CalendarDay day) {
        return day.isAvailable();
    }

    protected boolean isSelected(CalendarDay day) {
        return false;
    }

    protected boolean isInRange(CalendarDay day) {
        return false;
    }

    protected String getSelectedLabel(CalendarDay day) {
        return null;
    }

    /** min..max, both included; a missing bound admits nothing. */
    protected static boolean within(Calendar date, Calendar min, Calendar max) {
        // Inclusive at both ends because before and after are strict. With a null bound no day
        // passes, so subclasses using it grey out every day.
        return min != null && max != null && !date.before(min) && !date.after(max);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), itemHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Integer division drops the remainder, e.g. 1080 px gives 154 px per cell, leaving 2 px
        // unused at the right.
        itemWidth = w / 7;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        int primary = theme.getPrimaryColor();
        for (int i = 0; i < mDayNumbers.size(); i++) {
            CalendarDay day = mDayNumbers.get(i);
            // Padding cells keep their slot but draw nothing.
            if (day.getDate() == null) {
                continue;
            }
            float left = i * itemWidth;
            float centerX = left + itemWidth / 2f;
            boolean selected = isSelected(day);
            if (selected || isInRange(day)) {
                fillPaint.setStyle(Paint.Style.FILL);
                // The range fill keeps the primary RGB with alpha 0x33, e.g. 0xFF19A0F0 becomes
                // 0x3319A0F0.
                fillPaint.setColor(selected ? primary : (primary & 0x00FFFFFF) | 0x33000000);
                canvas.drawRect(left, 0, left + itemWidth, itemHeight, fillPaint);
            }
            int color;
            // Precedence: an unselectable day is light grey, then a selected one is white on the
            // fill, then the Sunday and Saturday columns (weeks start on Sunday) or a holiday-type
            // day take the primary colour.
            if (!isSelectable(day)) {
                color = 0xFFCCCCCC;
            } else if (selected) {
                color = Color.WHITE;
            } else if (i % 7 == 0 || i % 7 == 6 || day.dayType == 2) {
                color = primary;
            } else {
                color = 0xFF333333;
            }
            String text = String.valueOf(day.getDate().get(Calendar.DAY_OF_MONTH));
            // The today text wins over a holiday name, which wins over the day number.
            if (calendarViewBase != null && calendarViewBase.mIsShowToday && day.today) {
                text = "今天";
            } else if (!TextUtils.isEmpty(day.holidayName)) {
                text = day.holidayName;
            }
            textPaint.setTextSize(15 * density);
            textPaint.setColor(color);
            // Baselines are fractions of the row height, so both row heights keep the same
            // proportions.
            canvas.drawText(text, centerX, itemHeight * (isFourLines ? 0.35f : 0.42f), textPaint);

            // Only selected cells get a label, and it takes the second line in place of the title.
            String label = selected ? getSelectedLabel(day) : null;
            textPaint.setTextSize(10 * density);
            float secondLine = itemHeight * (isFourLines ? 0.62f : 0.78f);
            if (!TextUtils.isEmpty(label)) {
                textPaint.setColor(Color.WHITE);
                canvas.drawText(label, centerX, secondLine, textPaint);
            } else if (!TextUtils.isEmpty(day.title)) {
                textPaint.setColor(selected ? Color.WHITE : day.titleColor);
                canvas.drawText(day.title, centerX, secondLine, textPaint);
            }
            if (isFourLines && !TextUtils.isEmpty(day.subTitle)) {
                textPaint.setColor(selected ? Color.WHITE : day.subTitleColor);
                canvas.drawText(day.subTitle, centerX, itemHeight * 0.88f, textPaint);
            }
            // Type 1 draws 班 in grey and type 2 draws 休 in the primary colour, both at the cell's
            // top right.
            if (calendarViewBase != null && calendarViewBase.mShowVacationIcon && (day.dayType == 1 || day.dayType == 2)) {
                textPaint.setColor(selected ? Color.WHITE : day.dayType == 2 ? primary : 0xFF999999);
                canvas.drawText(day.dayType == 2 ? "休" : "班", left + itemWidth - 8 * density, 12 * density, textPaint);
            }
            // Drawn last so the frame sits above the fill and texts; with animatedDate null no
            // dated cell matches.
            if (CalendarUtil.isSameDate(day.getDate(), animatedDate)) {
                fillPaint.setStyle(Paint.Style.STROKE);
                fillPaint.setStrokeWidth(2 * density);
                fillPaint.setColor(0xFFFF3513);
                canvas.drawRect(left + density, density, left + itemWidth - density, itemHeight - density, fillPaint);
            }
        }
    }
}
