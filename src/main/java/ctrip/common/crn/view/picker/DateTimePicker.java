/*
 * Wheel-based picker view that, when show() runs, inflates one of three layouts by Type: a
 * day-with-weekday wheel plus hour and minute wheels, separate year, month and day wheels, or hour
 * and minute wheels only. Chained setters store the bounds, initial date, minute step and
 * past-display flag; once the picker is shown, they refill the existing wheels in place. Most
 * wheel listeners clamp the combined selection to the bounds through syncViews and then post
 * getSelectDate to the listener. The week wheel keeps the Calendar of its selected day in its view
 * tag.
 */
package ctrip.common.crn.view.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import ctrip.android.basebusiness.ui.wheel.WheelAdapter;
import ctrip.android.basebusiness.ui.wheel.WheelPickerView;
import ctrip.common.AppResourceIds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateTimePicker extends LinearLayout {

    /**
     * Bound only by the DATE_TIME layout. The null checks in syncViews and getSelectDate use which
     * wheel fields are non-null to decide which parts to combine.
     */
    private WheelPickerView weekPicker;
    private WheelPickerView yearPicker;
    private WheelPickerView monthPicker;
    private WheelPickerView dayPicker;
    private WheelPickerView hourPicker;
    private WheelPickerView minutePicker;

    private Type type = Type.DATE_TIME;
    /**
     * -1 means unset. initDefaults replaces it on show(), and the clamp checks skip -1.
     */
    private long minDate = -1;
    private long maxDate = -1;
    private long currentDate = -1;

    //分钟间隔
    private int minuteInterval = 10;

    //日期类型显示过去的时间
    private boolean displayPast = false;

    private OnDateChangeListener dateChangeListener;

    /**
     * Stays false until show(). Before that, the setters only record values and touch no views.
     */
    private boolean initialized;

    public DateTimePicker(Context context) {
        super(context);
    }

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Defaults are filled before inflating so that the column setup methods read real bounds
     * instead of -1.
     */
    private void applyType(Type type) {
        this.type = type;
        initDefaults();
        setupViews(true);
    }

    public DateTimePicker setMaxDate(long maxDate) {
        this.maxDate = maxDate;
        if (initialized)
            setupViews(false);
        return this;
    }

    public DateTimePicker setMinDate(long minDate) {
        this.minDate = minDate;
        if (initialized)
            setupViews(false);
        return this;
    }

    /**
     * Clamps only against bounds that are already set, so a bound set after this call does not
     * re-clamp. Example: with min 1000, a value of 500 is stored as 1000.
     */
    public DateTimePicker setCurrentDate(long currentDate) {
        if (minDate != -1 && currentDate < minDate) {
            this.currentDate = minDate;
        } else if (maxDate != -1 && currentDate > maxDate) {
            this.currentDate = maxDate;
        } else {
            this.currentDate = currentDate;
        }

        if (initialized)
            setupViews(false);
        return this;
    }

    public DateTimePicker enableDisplayPast(boolean displayPast) {
        this.displayPast = displayPast;
        if (initialized)
            setupViews(false);
        return this;
    }

    public DateTimePicker setMinuteInterval(int minuteInterval) {
        this.minuteInterval = minuteInterval;
        if (initialized)
            setupViews(false);
        return this;
    }

    public DateTimePicker setOnDateChangeListener(OnDateChangeListener dateChangeListener) {
        this.dateChangeListener = dateChangeListener;
        return this;
    }

    /**
     * Before show() this only records the type. After show() it drops the current layout and
     * inflates the one for the new type.
     */
    public DateTimePicker setType(Type type) {
        this.type = type;

        if (initialized)
            setupViews(true);
        return this;
    }

    /**
     * Inflates the layout on every call, so any earlier wheels are replaced.
     */
    public void show() {
        applyType(type);

        initialized = true;
    }

    /**
     * With isInit true, the children are removed and all wheel fields set to null, so syncViews
     * and getSelectDate never reach wheels left over from another type. With isInit false, the
     * already-bound wheels get fresh adapters and selections.
     */
    private void setupViews(boolean isInit) {
        if (isInit) {
            removeAllViews();
            weekPicker = yearPicker = monthPicker = dayPicker = hourPicker = minutePicker = null;
        }
        switch (type){
            case DATE_TIME:
                if (isInit) {
                    View dateTimeView = inflate(getContext(), AppResourceIds.Layout.crn_date_time_picker_date_time, this);
                    bindDateTimeViews(dateTimeView);
                } else {
                    setupDateTimeColumns();
                }
                break;
            case DATE:
                if (isInit) {
                    View dateView = inflate(getContext(), AppResourceIds.Layout.crn_date_time_picker_date, this);
                    bindDateViews(dateView);
                } else {
                    setupDateColumns();
                }
                break;
            case TIME:
                if (isInit) {
                    View timeView = inflate(getContext(), AppResourceIds.Layout.crn_date_time_picker_time, this);
                    bindTimeViews(timeView);
                } else {
                    setupTimeColumns();
                }
                break;
        }
    }

    /**
     * An unset min becomes the current time with its year set to 1900, and an unset max the
     * current time with year 2050; other fields keep their present values. An unset current date
     * becomes now.
     */
    private void initDefaults() {

        if (minDate == -1) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, 1900);
            minDate = calendar.getTimeInMillis();
        }

        if (maxDate == -1) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, 2050);
            maxDate = calendar.getTimeInMillis();
        }

        if (currentDate == -1) {
            currentDate = System.currentTimeMillis();
        }
    }

    private void bindTimeViews(View view) {
        hourPicker = (WheelPickerView) view.findViewById(AppResourceIds.Id.hour);
        minutePicker = (WheelPickerView) view.findViewById(AppResourceIds.Id.minute);

        setupTimeColumns();
    }

    private void setupTimeColumns() {
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(currentDate);

        //时
        hourPicker.setAdapter(new StringWheelAdapter(getHours()));
        int hour = current.get(Calendar.HOUR_OF_DAY);
        // The hour list is "1".."23" then "00", so the index is hour−1 and midnight maps to the
        // last item. Hour 0 gives 24−1=23 ("00"); hour 9 gives 8.
        int hourIdx = (hour == 0 ? hourPicker.getAdapter().getItemsCount() : hour) - 1;
        hourPicker.setCurrentItem(hourIdx);
        hourPicker.setOnItemSelectedListener(new WheelPickerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPickerView wheelPicker, int position) {
                notifyDateChanged();
            }
        });

        //分钟
        if (minuteInterval <= 0) {
            minuteInterval = 10;
        }
        minutePicker.setAdapter(new StringWheelAdapter(createMinuteItems(minuteInterval)));
        int minute = current.get(Calendar.MINUTE);
        // Rounds down to the step. With interval 15 and minute 37, 37/15=2, which selects "30".
        int minIdx = minute / minuteInterval;
        minutePicker.setCurrentItem(minIdx);
        minutePicker.setOnItemSelectedListener(new WheelPickerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPickerView wheelPicker, int position) {
                notifyDateChanged();
            }
        });
    }

    private void bindDateViews(View view) {
        yearPicker = (WheelPickerView) view.findViewById(AppResourceIds.Id.year);
        monthPicker = (WheelPickerView) view.findViewById(AppResourceIds.Id.month);
        dayPicker = (WheelPickerView) view.findViewById(AppResourceIds.Id.day);

        setupDateColumns();

    }

    private void setupDateColumns() {
        Calendar maxCalendar = Calendar.getInstance();
        maxCalendar.setTimeInMillis(maxDate);

        Calendar minCalendar = Calendar.getInstance();
        minCalendar.setTimeInMillis(minDate);

        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(currentDate);

        //年
        int minYear = minCalendar.get(Calendar.YEAR);
        if (minYear <= 0 || minYear >= 1970) minYear = 1970;

        int maxYear = maxCalendar.get(Calendar.YEAR);
        if (maxYear <= 0 || maxYear <= 2050) maxYear = 2050;

        List<String> yearList = new ArrayList<>();
        for (int i = minYear; i <= maxYear; i++){
            yearList.add(i + "");
        }

        final StringWheelAdapter yearAdapter = new StringWheelAdapter(yearList);
        yearPicker.setAdapter(yearAdapter);
        // indexOf gives -1 when the current year is not in the list.
        yearPicker.setCurrentItem(yearAdapter.indexOf(current.get(Calendar.YEAR) + ""));

        yearPicker.setOnItemSelectedListener(new WheelPickerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPickerView wheelPicker, int position) {
                // Recomputes the month length for the newly picked year. The day is set to 1
                // before the month so a current day like 31 cannot roll the month forward (Feb 31
                // would become March). For example, Feb 2023 gives 28, so a 29-entry day wheel is
                // rebuilt as 1..28.
                Calendar nextMonthCalendar = Calendar.getInstance();
                int curYear = Integer.parseInt( yearAdapter.getItemText(DateTimePicker.this.yearPicker.getCurrentItem()));
                nextMonthCalendar.set(Calendar.YEAR, curYear);
                nextMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
                nextMonthCalendar.set(Calendar.MONTH, DateTimePicker.this.monthPicker.getCurrentItem());
                int maxDay = nextMonthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                // The adapter is replaced only when the length changes, so the day wheel is left
                // as is otherwise.
                if (maxDay != DateTimePicker.this.dayPicker.getAdapter().getItemsCount()){
                    DateTimePicker.this.dayPicker.setAdapter(new StringWheelAdapter(createNumberList(maxDay)));
                }
                syncViews();
                notifyDateChanged();
            }
        });

        //日
        dayPicker.setAdapter(new StringWheelAdapter(createNumberList(current.getActualMaximum(Calendar.DAY_OF_MONTH))));
        dayPicker.setCurrentItem(current.get(Calendar.DAY_OF_MONTH) - 1);
        dayPicker.setOnItemSelectedListener(new WheelPickerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPickerView wheelPicker, int position) {
                syncViews();
                notifyDateChanged();
            }
        });


        //月
        monthPicker.setAdapter(new StringWheelAdapter(getMonths()));
        monthPicker.setCurrentItem(current.get(Calendar.MONTH));
        monthPicker.setOnItemSelectedListener(new WheelPickerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPickerView wheelPicker, int position) {
                // Same steps as the year listener, but the month comes from the selected position.
                Calendar nextMonthCalendar = Calendar.getInstance();
                int curYear = Integer.parseInt( yearAdapter.getItemText(DateTimePicker.this.yearPicker.getCurrentItem()));
                nextMonthCalendar.set(Calendar.YEAR, curYear);
                nextMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
                nextMonthCalendar.set(Calendar.MONTH, position);
                int maxDay = nextMonthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                if (maxDay != DateTimePicker.this.dayPicker.getAdapter().getItemsCount()){
                    DateTimePicker.this.dayPicker.setAdapter(new StringWheelAdapter(createNumberList(maxDay)));
                }
                syncViews();
                notifyDateChanged();
            }
        });

    }

    private void bindDateTimeViews(View view) {
        weekPicker = (WheelPickerView) view.findViewById(AppResourceIds.Id.date_week);
        hourPicker = (WheelPickerView) view.findViewById(AppResourceIds.Id.hour);
        minutePicker = (WheelPickerView) view.findViewById(AppResourceIds.Id.minute);

        setupDateTimeColumns();
    }

    private void setupDateTimeColumns() {
        List<String> weekList = new ArrayList<>();

        Calendar maxCalendar = Calendar.getInstance();
        maxCalendar.setTimeInMillis(maxDate);

        Calendar minCalendar = Calendar.getInstance();
        minCalendar.setTimeInMillis(minDate);

        final Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();

        if (displayPast) {
            // Under the default lenient Calendar, day 0 rolls back to the last day of the previous
            // month. The list therefore runs from Dec 31 of the year before the min year to Dec 31
            // of the min year, and the max bound is not used here. Seconds and milliseconds come
            // from now.
            startCal.set(minCalendar.get(Calendar.YEAR), 0, 0, 0, 0);
            endCal.set(minCalendar.get(Calendar.YEAR) + 1, 0, 0,0,0);
        } else {
            // Runs from the min's calendar day to the max's calendar day, both at hour 0, minute
            // 0.
            startCal.set(minCalendar.get(Calendar.YEAR), minCalendar.get(Calendar.MONTH), minCalendar.get(Calendar.DAY_OF_MONTH),0, 0);
            endCal.set(maxCalendar.get(Calendar.YEAR), maxCalendar.get(Calendar.MONTH), maxCalendar.get(Calendar.DAY_OF_MONTH),0,0);
        }

        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(currentDate);

        SimpleDateFormat sdf = new SimpleDateFormat("M月d日 E");
        // One entry per 24-hour step from start to end inclusive. The 星期 weekday prefix from the
        // formatter is shortened to 周.
        for (long time = startCal.getTimeInMillis(); time <= endCal.getTimeInMillis(); time += 86400000L) {
            weekList.add(sdf.format(new Date(time)).replace("星期", "周"));
        }

        final StringWheelAdapter weekAdapter = new StringWheelAdapter(weekList);
        weekPicker.setAdapter(weekAdapter);
        // The clone keeps startCal's time of day, so the difference is close to whole days.
        // Rounding absorbs a daylight-saving shift, for example a 23-hour gap rounds to 1.
        Calendar currentDay = (Calendar) startCal.clone();
        currentDay.set(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
        final int dayOffset = (int) Math.round((currentDay.getTimeInMillis() - startCal.getTimeInMillis()) / 86400000d);
        // If the current day falls outside the list, it falls back to looking up the label, which
        // gives -1 when absent.
        final int weekIdx = dayOffset >= 0 && dayOffset < weekList.size() ? dayOffset : weekAdapter.indexOf(sdf.format(new Date(currentDate)).replace("星期", "周"));
        weekPicker.setCurrentItem(weekIdx);
        weekPicker.setOnItemSelectedListener(new WheelPickerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPickerView wheelPicker, int position) {
                final Calendar cal = Calendar.getInstance();
                // The tag becomes startCal plus position days, and getSelectDate reads the year,
                // month and day from it.
                cal.setTimeInMillis(startCal.getTimeInMillis() + position * 86400000L);
                weekPicker.setTag(cal);
                syncViews();
                notifyDateChanged();
            }
        });
        // Re-applies the initial selection after 100 ms. The field is checked because
        // setupViews(true) may have nulled it by then.
        weekPicker.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (weekPicker != null) weekPicker.setCurrentItem(weekIdx);
            }
        }, 100);
        // Seeds the tag with the current date so getSelectDate works before any scroll.
        weekPicker.setTag(current);

        // Scrolling past the last day does not wrap to the first.
        weekPicker.setWrapSelectorWheel(false);
        setupHourColumn(current);

        setupMinuteColumn(current);
    }

    /**
     * Same hour mapping as setupTimeColumns, but here the listener also clamps through syncViews.
     */
    private void setupHourColumn(Calendar current) {
        if (current == null || hourPicker == null) return;
        //时
        hourPicker.setAdapter(new StringWheelAdapter(getHours()));
        int hour = current.get(Calendar.HOUR_OF_DAY);
        int hourIdx = (hour == 0 ? hourPicker.getAdapter().getItemsCount() : hour) - 1;

        hourPicker.setCurrentItem(hourIdx);
        hourPicker.setOnItemSelectedListener(new WheelPickerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPickerView wheelPicker, int position) {
                syncViews();
                notifyDateChanged();
            }
        });
    }

    /**
     * Same step handling and rounding as the time-only minute column, plus clamping through
     * syncViews.
     */
    private void setupMinuteColumn(Calendar current) {
        if (current == null) return;

        //分钟
        if (minuteInterval <= 0) {
            minuteInterval = 10;
        }
        minutePicker.setAdapter(new StringWheelAdapter(createMinuteItems(minuteInterval)));
        int minute = current.get(Calendar.MINUTE);
        int minIdx = minute / minuteInterval;

        minutePicker.setCurrentItem(minIdx);
        minutePicker.setOnItemSelectedListener(new WheelPickerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPickerView wheelPicker, int position) {
                syncViews();
                notifyDateChanged();
            }
        });

    }

    /**
     * Does nothing unless the selection is at or beyond a bound; equality also counts. In that
     * case every bound wheel moves to that bound's fields, set now and again after 100 and 200 ms.
     */
    private void syncViews() {
        long date = getSelectDate();
        boolean sync = false;
        if (minDate != -1 && date <= minDate) {
            date = minDate;
            sync = true;
        } else if (maxDate != -1 && date >= maxDate) {
            date = maxDate;
            sync = true;
        }

        if (!sync) return;

        final Calendar current = Calendar.getInstance();
        current.setTimeInMillis(date);

        if (yearPicker != null && yearPicker.getAdapter() != null){
            // The year may be missing from the list, which gives index -1.
            final int yearIdx = yearPicker.getAdapter().indexOf(current.get(Calendar.YEAR) + "");
            yearPicker.setCurrentItem(yearIdx);
            yearPicker.postDelayed(new Runnable() {
                @Override
                public void run() {
                    yearPicker.setCurrentItem(yearIdx);
                }
            },100);
            yearPicker.postDelayed(new Runnable() {
                @Override
                public void run() {
                    yearPicker.setCurrentItem(yearIdx);
                }
            },200);
        }


        if (monthPicker != null) {
            final int monthIdx = current.get(Calendar.MONTH);
            monthPicker.setCurrentItem(monthIdx);
            monthPicker.postDelayed(new Runnable() {
                @Override
                public void run() {
                    monthPicker.setCurrentItem(monthIdx);
                }
            }, 100);
            monthPicker.postDelayed(new Runnable() {
                @Override
                public void run() {
                    monthPicker.setCurrentItem(monthIdx);
                }
            }, 200);
        }

        if (weekPicker != null && weekPicker.getAdapter() != null) {
            final SimpleDateFormat sdf = new SimpleDateFormat("M月d日 E");
            // Finds the day by its label, so the format and the 星期 replacement must match those
            // used in setupDateTimeColumns.
            final int weekIdx = weekPicker.getAdapter().indexOf(sdf.format(new Date(date)).replace("星期", "周"));
            weekPicker.setCurrentItem(weekIdx);
            // The tag is updated so getSelectDate returns the clamped day rather than the scrolled
            // one.
            weekPicker.setTag(current);
            weekPicker.postDelayed(new Runnable() {
                @Override
                public void run() {
                    weekPicker.setCurrentItem(weekIdx);
                }
            }, 100);
            weekPicker.postDelayed(new Runnable() {
                @Override
                public void run() {
                    weekPicker.setCurrentItem(weekIdx);
                }
            }, 200);
        }

        if (dayPicker != null) {
            final int dayIdx = current.get(Calendar.DAY_OF_MONTH) - 1;
            dayPicker.setCurrentItem(dayIdx);
            dayPicker.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dayPicker.setCurrentItem(dayIdx);
                }
            }, 100);

            dayPicker.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dayPicker.setCurrentItem(dayIdx);
                }
            }, 200);
        }

        if (hourPicker != null && hourPicker.getAdapter() != null){
            int hour = current.get(Calendar.HOUR_OF_DAY);
            final int hourIdx = (hour == 0 ? hourPicker.getAdapter().getItemsCount() : hour) - 1;

            hourPicker.setCurrentItem(hourIdx);
            hourPicker.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hourPicker.setCurrentItem(hourIdx);
                }
            }, 100);
            hourPicker.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hourPicker.setCurrentItem(hourIdx);
                }
            }, 200);
        }

        if (minutePicker != null){
            int minute = current.get(Calendar.MINUTE);
            if (minuteInterval <= 0) {
                minuteInterval = 10;
            }
            // Rounds down to the step, so a bound whose minute is off the step shows the earlier
            // step. For example, 47 with interval 15 shows "45".
            final int minIdx = minute / minuteInterval;
            minutePicker.setCurrentItem(minIdx);
            minutePicker.postDelayed(new Runnable() {
                @Override
                public void run() {
                    minutePicker.setCurrentItem(minIdx);

                }
            }, 100);
            minutePicker.postDelayed(new Runnable() {
                @Override
                public void run() {
                    minutePicker.setCurrentItem(minIdx);
                }
            }, 200);
        }
    }

    /**
     * Starts from currentDate, so seconds, milliseconds and any field without a wheel come from
     * it. It then overlays the week tag's day, then the year, month, day, hour and minute wheels
     * that exist. Hour index 23 becomes 0, and the minute is the index times the interval, for
     * example 2×15=30.
     */
    public long getSelectDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentDate);

        if (weekPicker != null) {
            // The tag is set to a Calendar by setupDateTimeColumns before any listener can call
            // this.
            Calendar cal = (Calendar) weekPicker.getTag();
            calendar.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        }

        if (yearPicker != null) {
            int year = Integer.parseInt((String) yearPicker.getAdapter().getItem(yearPicker.getCurrentItem()));
            calendar.set(Calendar.YEAR, year);

        }
        if (monthPicker != null) calendar.set(Calendar.MONTH, monthPicker.getCurrentItem());
        if (dayPicker != null) calendar.set(Calendar.DAY_OF_MONTH, dayPicker.getCurrentItem() + 1);
        if (hourPicker != null && minutePicker != null) {
            calendar.set(Calendar.HOUR_OF_DAY, hourPicker.getCurrentItem() + 1 == 24 ? 0 : hourPicker.getCurrentItem() + 1);
            calendar.set(Calendar.MINUTE, minutePicker.getCurrentItem() * minuteInterval);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Builds labels "1".."max" for the day wheel, so index i means day i+1.
     */
    private List<String> createNumberList(int max) {
        List<String> list = new ArrayList<>();
        for (int i=1; i<=max; i++) {
            list.add(i + "");
        }
        return list;
    }

    private List<String> getMonths() {
        List<String> list = new ArrayList<>();
        for (int i=1; i<=12; i++) {
            list.add(i + "");
        }
        return list;
    }

    /**
     * Gives 24 items, with "00" last so midnight follows 23.
     */
    private List<String> getHours() {
        List<String> list = new ArrayList<>();
        for (int i=1; i<24; i++) {
            list.add(i + "");
        }
        list.add("00");
        return list;
    }

    /**
     * Steps from 0 while the value is at most 59 and zero-pads values below 10. For example,
     * interval 25 gives 00, 25, 50.
     */
    private List<String> createMinuteItems(int minuteInterval) {
        List<String> list = new ArrayList<>();
        for (int i=0; i<=59; i=i+minuteInterval) {
            list.add(((i < 10) ? "0" + i : i + "") + "");
        }
        return list;
    }

    /**
     * Posted to the view's message queue so the listener reads the wheels after the current
     * selection handling. Without a listener this does nothing.
     */
    private void notifyDateChanged() {
        if (dateChangeListener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    dateChangeListener.onDateChanged(getSelectDate());
                }
            });
        }
    }

    /**
     * Read-only adapter over the given list. The list passed to the constructor replaces the
     * initial empty list.
     */
    private static class StringWheelAdapter implements WheelAdapter {
        List<String> items = new ArrayList<>();

        @Override
        public Object getItem(int index) {
            return getItemText(index);
        }

        public StringWheelAdapter(List<String> values) {
            this.items = values;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        /**
         * An out-of-range index yields an empty string instead of throwing.
         */
        public String getItemText(int index) {
            String text = "";
            try {
                text = items.get(index);
            } catch (IndexOutOfBoundsException ignored) {
            }
            return text;
        }

        @Override
        public int indexOf(Object o) {
            return items.indexOf(o);
        }
    }

    public enum Type{
        DATE,
        TIME,
        DATE_TIME
    }

    /**
     * Receives the selected time in epoch milliseconds.
     */
    public interface OnDateChangeListener {
        void onDateChanged(long time);
    }
}
