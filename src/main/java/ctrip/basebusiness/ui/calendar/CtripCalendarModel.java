/*
 * Carries a calendar screen's settings from the caller to the hosted fragment. The nested builder
 * writes the package-private fields one call at a time, creat() copies in the three fields the
 * builder holds itself, and the getters are the read side used by the screens. Some fields are
 * read through two getters, and the final fields keep their initial values, so their getters
 * always return those constants. Being Serializable, the model travels as one intent extra.
 */
package ctrip.basebusiness.ui.calendar;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Map;

/**
 * What a calendar screen shows and how it selects: the date range, the selected dates, texts,
 * theme and flags, and the fragment class CalendarSelectActivity hosts. Built with
 * CalendarSelectExchangeModelBuilder and passed as the "key_CtripCalendarModel" argument.
 */
public class CtripCalendarModel implements Serializable {
    /**
     * Fixed explicitly so the serial version does not come from the computed default, which
     * changes with any member change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Stored as text: the builder turns the number it is given into its decimal string, e.g. 12
     * becomes "12".
     */
    String bizType;
    String id;
    /**
     * The hosting activity takes its open flag from a separate intent extra, not from this field.
     */
    boolean isOpenCalendarView;
    /**
     * Null makes CalendarSelectActivity fall back to the single-date picker; a non-null class must
     * be instantiable without arguments.
     */
    Class<? extends CtripCalendarViewBase> calendarFragment;
    Calendar currentDate;
    /**
     * Together with mMaxDate, set only by creat() from the builder's public fields, so assigning
     * those directly has the same effect as the setters.
     */
    Calendar mMinDate;
    Calendar mMaxDate;
    /** The single date, or the first (departure) date of a double or interval choice. */
    Calendar mSelectedDate;
    /**
     * The second date of a double or interval choice; null until set.
     */
    Calendar mReturnSelectedDate;
    /**
     * Twelve months unless setnTotalMonth changes it.
     */
    int nTotalMonth = 12;
    String tipsMessage;
    /**
     * Grey by default; highLightTipsMessage replaces it with orange.
     */
    int tipsMessageColor = 0xFF666666;
    /**
     * The vacation icon and today are shown unless turned off; the holiday bar is off unless
     * turned on.
     */
    boolean showVacationIcon = true;
    boolean showHolidayBar;
    boolean showToday = true;
    /**
     * Stored as a plain type number. The default 0 gives the blue theme and 1 the red one.
     */
    int calendarTheme;
    boolean isShowFourLines;
    boolean isInland;
    String mTitleText;
    String subTitleText;
    /**
     * bCanChooseSameDay is read through isbCanChooseSameDay; the interval flag below is read
     * through getCanChooseSameDay.
     */
    boolean bCanChooseSameDay;
    boolean canChooseSameDayForInterval;
    /**
     * A Boolean, so null, the value when setGMT08 is never called, is distinct from false.
     */
    Boolean isGMT08;
    /**
     * The maps are stored as given, not copied, so later changes by the caller show through.
     */
    Map<String, String> firstSubTitlesForDates;
    Map<String, String> firstSubTitlesColorForDates;
    Map<String, String> dateColors;
    Map<String, Object> dayConfig;
    String subTitleColorType;
    String leftTips;
    String leftLabel;
    String rightTips;
    String rightLabel;

    // No builder call sets these; the screens read their defaults.
    private final int titleBarColor = 0;
    private final boolean isDefaultDisable = false;
    private final String mDepartText = "";
    private final String mArriveText = "";
    private final String mCodeTitle = "";
    private final boolean bIsLeft = true;
    private final int nDelayOffset = -1;
    private final int mDepartTitle = -1;
    private final int mArriveTitle = -1;

    public String getBizType() { return bizType; }
    public String getId() { return id; }
    public boolean getIsOpenCalendarView() { return isOpenCalendarView; }
    public Class<? extends CtripCalendarViewBase> getCalendarFragment() { return calendarFragment; }
    public Calendar getCurrentDate() { return currentDate; }
    public Calendar getmMinDate() { return mMinDate; }
    public Calendar getmMaxDate() { return mMaxDate; }
    public Calendar getmSelectedDate() { return mSelectedDate; }
    /**
     * Reads the same field as getmSelectedDate: the departure date of a double choice is the
     * single selected date.
     */
    public Calendar getmDepartSelectedDate() { return mSelectedDate; }
    public Calendar getmReturnSelectedDate() { return mReturnSelectedDate; }
    public int getnTotalMonth() { return nTotalMonth; }
    public String getTipsMessage() { return tipsMessage; }
    public int getTipsMessageColor() { return tipsMessageColor; }
    public boolean getShowVacationIcon() { return showVacationIcon; }
    public boolean getShowHolidayBar() { return showHolidayBar; }
    public boolean getShowToday() { return showToday; }
    /**
     * Builds a new theme object on each call from the stored type number.
     */
    public CtripCalendarTheme getCalendarTheme() { return new CtripCalendarTheme(calendarTheme); }
    public int getTitleBarColor() { return titleBarColor; }
    public boolean getIsShowFourLines() { return isShowFourLines; }
    public boolean getIsDefaultDisable() { return isDefaultDisable; }
    public String getmTitleText() { return mTitleText; }
    public String getSubTitleText() { return subTitleText; }
    public String getmDepartText() { return mDepartText; }
    public String getmArriveText() { return mArriveText; }
    public String getmCodeTitle() { return mCodeTitle; }
    public int getmDepartTitle() { return mDepartTitle; }
    public int getmArriveTitle() { return mArriveTitle; }
    public boolean isbIsLeft() { return bIsLeft; }
    public boolean isbCanChooseSameDay() { return bCanChooseSameDay; }
    /**
     * Returns the interval same-day flag, not bCanChooseSameDay.
     */
    public boolean getCanChooseSameDay() { return canChooseSameDayForInterval; }
    public int getnDelayOffset() { return nDelayOffset; }
    /**
     * May be null when setGMT08 was never called, so callers unboxing it to boolean must check
     * first.
     */
    public Boolean isGMT08() { return isGMT08; }
    public Map<String, String> getFirstSubTitlesForDates() { return firstSubTitlesForDates; }
    public Map<String, String> getFirstSubTitlesColorForDates() { return firstSubTitlesColorForDates; }
    public Map<String, String> getDateColors() { return dateColors; }
    public Map<String, Object> getDayConfig() { return dayConfig; }
    public String getSubTitleColorType() { return subTitleColorType; }
    public String getLeftTips() { return leftTips; }
    public String getLeftLabel() { return leftLabel; }
    public String getRightTips() { return rightTips; }
    public String getRightLabel() { return rightLabel; }

    /**
     * Builds a model; the number given names the calling business for the calendar's trace logs.
     * mMinDate, mMaxDate and mSubTitleColorType are open to the caller and copied by creat().
     */
    public static class CalendarSelectExchangeModelBuilder {
        /**
         * The builder fills one model instance, so every creat() returns the same object, and
         * setters called after creat() still change it.
         */
        private final CtripCalendarModel model = new CtripCalendarModel();
        /**
         * Public so callers can assign them directly; they reach the model only at creat(), which
         * copies them even when null.
         */
        public Calendar mMinDate;
        public Calendar mMaxDate;
        public String mSubTitleColorType;

        /**
         * The only required input; every other setting keeps the model's defaults until set.
         */
        public CalendarSelectExchangeModelBuilder(int bizType) {
            model.bizType = String.valueOf(bizType);
        }

        public CalendarSelectExchangeModelBuilder setId(String id) { model.id = id; return this; }
        public CalendarSelectExchangeModelBuilder setCalendarFragment(Class<? extends CtripCalendarViewBase> fragment) { model.calendarFragment = fragment; return this; }
        public CalendarSelectExchangeModelBuilder setIsOpenViewCalendar(boolean open) { model.isOpenCalendarView = open; return this; }
        /**
         * Autoboxed to a Boolean, so after this call isGMT08 is never null.
         */
        public CalendarSelectExchangeModelBuilder setGMT08(boolean gmt08) { model.isGMT08 = gmt08; return this; }
        public CalendarSelectExchangeModelBuilder setmMinDate(Calendar date) { mMinDate = date; return this; }
        public CalendarSelectExchangeModelBuilder setmMaxDate(Calendar date) { mMaxDate = date; return this; }
        public CalendarSelectExchangeModelBuilder setCurrentDate(Calendar date) { model.currentDate = date; return this; }
        public CalendarSelectExchangeModelBuilder setmSelectedDate(Calendar date) { model.mSelectedDate = date; return this; }
        public CalendarSelectExchangeModelBuilder setmReturnSelectedDate(Calendar date) { model.mReturnSelectedDate = date; return this; }
        public CalendarSelectExchangeModelBuilder setnTotalMonth(int months) { model.nTotalMonth = months; return this; }
        public CalendarSelectExchangeModelBuilder setmTitleText(String title) { model.mTitleText = title; return this; }
        public CalendarSelectExchangeModelBuilder setSubTitleText(String subTitle) { model.subTitleText = subTitle; return this; }
        public CalendarSelectExchangeModelBuilder setIsInland(boolean inland) { model.isInland = inland; return this; }
        public CalendarSelectExchangeModelBuilder setShowHolidayBar(boolean show) { model.showHolidayBar = show; return this; }
        public CalendarSelectExchangeModelBuilder setShowToday(boolean show) { model.showToday = show; return this; }
        public CalendarSelectExchangeModelBuilder setShowVacationIcon(boolean show) { model.showVacationIcon = show; return this; }
        public CalendarSelectExchangeModelBuilder setTipsMessage(String tips) { model.tipsMessage = tips; return this; }
        /** Shows the tips message in orange instead of grey. */
        public CalendarSelectExchangeModelBuilder highLightTipsMessage() { model.tipsMessageColor = 0xFFFF7D13; return this; }
        public CalendarSelectExchangeModelBuilder setCalendarTheme(int theme) { model.calendarTheme = theme; return this; }
        public CalendarSelectExchangeModelBuilder setIsFourLines(boolean fourLines) { model.isShowFourLines = fourLines; return this; }
        public CalendarSelectExchangeModelBuilder setbCanChooseSameDay(boolean same) { model.bCanChooseSameDay = same; return this; }
        public CalendarSelectExchangeModelBuilder setCanChooseSameDayForInterval(boolean same) { model.canChooseSameDayForInterval = same; return this; }
        public CalendarSelectExchangeModelBuilder setFirstSubTitlesForDates(Map<String, String> titles) { model.firstSubTitlesForDates = titles; return this; }
        public CalendarSelectExchangeModelBuilder setFirstSubTitlesColorForDates(Map<String, String> colors) { model.firstSubTitlesColorForDates = colors; return this; }
        public CalendarSelectExchangeModelBuilder setDateColors(Map<String, String> colors) { model.dateColors = colors; return this; }
        public CalendarSelectExchangeModelBuilder setDayConfig(Map<String, Object> config) { model.dayConfig = config; return this; }
        public CalendarSelectExchangeModelBuilder setLeftTips(String tips) { model.leftTips = tips; return this; }
        public CalendarSelectExchangeModelBuilder setLeftLabel(String label) { model.leftLabel = label; return this; }
        public CalendarSelectExchangeModelBuilder setRightTips(String tips) { model.rightTips = tips; return this; }
        public CalendarSelectExchangeModelBuilder setRightLabel(String label) { model.rightLabel = label; return this; }

        /**
         * Copies the bounds and subtitle colour type last, so whatever the builder fields hold at
         * this moment wins; a second call copies them again into the same model.
         */
        public CtripCalendarModel creat() {
            model.mMinDate = mMinDate;
            model.mMaxDate = mMaxDate;
            model.subTitleColorType = mSubTitleColorType;
            return model;
        }
    }
}
