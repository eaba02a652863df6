/*
 * Lets the user pick a departure date and then a return date, with two header tabs showing both
 * dates and marking the active side. prepareData reads a CtripCalendarModel from the arguments,
 * trims its dates to midnight and works out the window for the second date. onDateSelected checks
 * a tap against the window for the current side (bIsLeft), then stores it. A departure resets the
 * return window and moves to the return side; a return date is reported to
 * calendarDoubleSelectListener. setValue passes the same fields to each CtripWeekViewForDouble, so
 * views and fragment share one state.
 */
package ctrip.basebusiness.ui.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import ctrip.android.basebusiness.R;
import ctrip.android.basebusiness.ui.text.CtripDateTextView;
import ctrip.android.basebusiness.ui.text.CtripTextView;
import ctrip.android.basebusiness.ui.text.CtripTitleView;
import ctrip.basebusiness.ui.calendar.CalendarDataManager.CalendarDay;
import ctrip.foundation.util.CtripTime;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.Calendar;

/**
 * 双选择日历
 */
public class CtripCalendarViewForDouble extends CtripCalendarViewBase implements View.OnClickListener {
	/**
	 * Header tabs for the two dates; onClick switches sides when the inactive one is tapped, and
	 * updateTaps writes the dates into them.
	 */
	private CtripDateTextView departValue;
	private CtripDateTextView arriveValue;
    private CtripTextView arriveLabel, departLabel;

	/**
	 * Passed unchanged to each week view through setValue.
	 */
	private String departText;
	private String arriveText;
	private CharSequence titleText;
	/** 顶部栏显示的文字 */
    private int departTitle = -1, arriveTitle = -1;

	/**
	 * When false, the return window starts one day after the departure.
	 */
	protected boolean bCanChooseSameDay;
	/**
	 * -1 means no limit: prepareData then ends the return window at mMaxDate, and onDateSelected
	 * keeps the previous mBackMaxDate.
	 */
	protected int nDelayOffset;
	protected Calendar mMinDate = null;// 最小日期
	protected Calendar mMaxDate = null;// 最大日期

	protected Calendar mBackMinDate = null;// 第二个日期选择的最小日期
	protected Calendar mBackMaxDate = null;// 第二个日期选择的最大日期
	protected Calendar mSelectedDate = null;// 第一个选择个的日期
	protected Calendar mReturnSelectedDate = null;// 第二个选择的日期
	protected String mClassName = "";// 舱位

    /**
     * Replaced on every getCtripWeekView call, so it holds only the most recently built week view.
     */
    protected CtripWeekViewBase mWeekView;

    private CtripTitleView.SimpleTitleClickListener titleClickListener = new CtripTitleView.SimpleTitleClickListener() {
		@Override
		public void onLogoClick(View view) {
			getActivity().finish();
		}
	};

    @Override
	public void onClick(View v) {
		LogUtil.logCode("c_right_tab");
		// Tapping the tab that is already active does nothing; tapping the other flips bIsLeft,
		// refreshes the tabs and scrolls to that side's date.
		if (v == departValue) {
            if (!bIsLeft) {// 如果部是选中状态
                StringUtil.emptyOrNull(mClassName);
                bIsLeft = !bIsLeft;
                updateTaps();
                scrollTo(mSelectedDate);

                mContent.invalidate();
            }
        } else if (v == arriveValue) {
            if (bIsLeft) {// 如果部是选中状态
                StringUtil.emptyOrNull(mClassName);
                bIsLeft = !bIsLeft;
                updateTaps();
                // Example: departure on the 10th and return on the 8th, so the view scrolls to the
                // 10th.
                if (mReturnSelectedDate.before(mSelectedDate)) {
                    scrollTo(mSelectedDate);// 返程日期早于出发日期时，回到出发日期
                } else {
                    scrollTo(mReturnSelectedDate);
                }
                mContent.invalidate();
            }
        }
	}

    /**
     * prepareData reads the bundle set here under "key_CtripCalendarModel".
     */
    public static CtripCalendarViewForDouble newInstance(Bundle bundle) {
        CtripCalendarViewForDouble instance = new CtripCalendarViewForDouble();
        instance.setArguments(bundle);
        return instance;
    }

	@Override
    protected void initView() {
        // Without an activity nothing is inflated, and the tab views stay null.
        if (getActivity() == null) {
            return;
        }
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.common_calendar_tab_layout, null);
        // Index 1 places the tab header right after the first child of mContent.
        mContent.addView(view, 1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mTitleView.setOnTitleClickListener(titleClickListener);

		departLabel = (CtripTextView) view.findViewById(R.id.calendar_depart_label);
		arriveLabel = (CtripTextView) view.findViewById(R.id.calendar_arrive_label);

		departValue = (CtripDateTextView) view.findViewById(R.id.calendar_depart_value);
		departValue.setHasArrow(false);
		arriveValue =  (CtripDateTextView) view.findViewById(R.id.calendar_arrive_value);
		arriveValue.setHasArrow(false);

        // The model's title replaces the default only when non-empty.
        if (titleText != null && !titleText.equals(""))
            mTitleView.setTitleText(titleText);

        if (departTitle > 0)
            departLabel.setText(departTitle);

        if (arriveTitle > 0)
            arriveLabel.setText(arriveTitle);

		departValue.setOnClickListener(this);
		arriveValue.setOnClickListener(this);

		// Tabs are filled before scrolling, and the scroll goes to the date of whichever side is
		// active.
		updateTaps();
        if (!bIsLeft)
            scrollTo(mReturnSelectedDate);
        else
            scrollTo(mSelectedDate);
    }

    @Override
    protected void onDateSelected(CalendarDay day) {
        Calendar date = day.getDate();
        if (bIsLeft) {
            // Null bounds reject every tap; this happens when prepareData returned early because
            // one of the model's four dates was missing.
            if (mMinDate == null || date.before(mMinDate))
                return;
            if (mMaxDate == null || date.after(mMaxDate))
                return;
            // Cloned so that adding days to the window below never changes the tapped day's own
            // Calendar.
            mSelectedDate = (Calendar) date.clone();
            //设置第二个选择的天的最大时间
            if (nDelayOffset != -1) {
                mBackMaxDate = (Calendar) date.clone();
                mBackMaxDate.add(Calendar.DAY_OF_MONTH, nDelayOffset);
            }

            //设置第二个选择有天的最小时间
            mBackMinDate = (Calendar) date.clone();
            // Example: departure on the 10th, same day not allowed, so the earliest return is the
            // 11th.
            if (!bCanChooseSameDay)
                mBackMinDate.add(Calendar.DAY_OF_MONTH, 1);

            // The old return date is kept, so it may now fall outside the new window.
            bIsLeft = !bIsLeft;
            updateTaps();
        } else {
            // The return side checks only mBackMinDate..mBackMaxDate, not mMinDate..mMaxDate.
            if (mBackMinDate == null || date.before(mBackMinDate))
                return;
            if (mBackMaxDate == null || date.after(mBackMaxDate))
                return;
            mReturnSelectedDate = (Calendar) date.clone();// 设置返程时间
            // bIsLeft stays false, so later taps keep replacing the return date and calling the
            // listener again.
            if (calendarDoubleSelectListener != null) {
                calendarDoubleSelectListener.onDateRangeSelected(mSelectedDate, mReturnSelectedDate);
            }
        }
        LogUtil.d("CtripCalendarViewForDouble--setSelectedDay");
        // Reached only by accepted taps; every rejection above returns first.
        super.onDateSelected(day);
    }

    @Override
    protected CtripWeekViewBase getCtripWeekView() {
        // Returns null when no activity is attached.
        mWeekView = null;
        if (getActivity() != null) {
            mWeekView = new CtripWeekViewForDouble(getActivity(), mCalendarTheme,
                    bIsLeft, mIsShowFourLines, mIsDefaultDisable);
        }
        return mWeekView;
    }

    /**
     * The cast relies on week views coming from getCtripWeekView.
     */
    @Override
    protected void setValue(CtripWeekViewBase weekView) {
        ((CtripWeekViewForDouble) weekView)
                .initValue(mMinDate, mMaxDate, mBackMinDate, mBackMaxDate, mSelectedDate, mReturnSelectedDate, bIsLeft, departText, arriveText);
    }

    @Override
    protected void prepareData() {
        super.prepareData();
        // 读取上个界面传递过来的数据
        Bundle bundle = getArguments();
        CtripCalendarModel ctripCalendarModel = (CtripCalendarModel) bundle.getSerializable("key_CtripCalendarModel");

        Calendar mMinDateOld = null, mMaxDateOld = null, mSelectedDateOld = null, mReturnSelectedDateOld = null;
        if (ctripCalendarModel != null) {

            nTotalMonth = ctripCalendarModel.getnTotalMonth();// 最多显示月份个数
            mSelectedDateOld = ctripCalendarModel.getmDepartSelectedDate();// 出发的选择日期
            mReturnSelectedDateOld = ctripCalendarModel.getmReturnSelectedDate();// 返程的选择日期
            mMinDateOld = ctripCalendarModel.getmMinDate();// 日历控件的开始日期
            mMaxDateOld = ctripCalendarModel.getmMaxDate();// 日历控件的截至日期

            bIsLeft = ctripCalendarModel.isbIsLeft();
            bCanChooseSameDay = ctripCalendarModel.isbCanChooseSameDay();
            nDelayOffset = ctripCalendarModel.getnDelayOffset();

            departText = ctripCalendarModel.getmDepartText();
            arriveText = ctripCalendarModel.getmArriveText();

            titleText = ctripCalendarModel.getmTitleText();

			departTitle = ctripCalendarModel.getmDepartTitle();
			arriveTitle = ctripCalendarModel.getmArriveTitle();
			
			mClassName = ctripCalendarModel.getmCodeTitle();
        }

        // All four dates are required; if any is missing, none of the date fields is set.
        if ((mSelectedDateOld == null) || (mReturnSelectedDateOld == null) || (mMinDateOld == null) || mMaxDateOld == null)
            return;

        // 设置出发日期---日期的时分秒都为0
        mSelectedDate = CtripTime.getCurrentCalendar();
        // Copies only the calendar day, and the next line clears milliseconds, so before/after
        // compare whole days.
        mSelectedDate.set(mSelectedDateOld.get(Calendar.YEAR), mSelectedDateOld.get(Calendar.MONTH), mSelectedDateOld.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        mSelectedDate.set(Calendar.MILLISECOND, 0);

        // 设置返程日期---日期的时分秒都为0
        mReturnSelectedDate = CtripTime.getCurrentCalendar();
        mReturnSelectedDate.set(mReturnSelectedDateOld.get(Calendar.YEAR), mReturnSelectedDateOld.get(Calendar.MONTH), mReturnSelectedDateOld.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        mReturnSelectedDate.set(Calendar.MILLISECOND, 0);

        // 设置最小的日期---日期的时分秒都为0
        mMinDate = CtripTime.getCurrentCalendar();
        mMinDate.set(mMinDateOld.get(Calendar.YEAR), mMinDateOld.get(Calendar.MONTH), mMinDateOld.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        mMinDate.set(Calendar.MILLISECOND, 0);

        // 设置最大的日期---日期的时分秒都为0
        mMaxDate = CtripTime.getCurrentCalendar();
        mMaxDate.set(mMaxDateOld.get(Calendar.YEAR), mMaxDateOld.get(Calendar.MONTH), mMaxDateOld.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        mMaxDate.set(Calendar.MILLISECOND, 0);

        // 初始化第二个选择的最小日期---第一个选择的日期（不可选同一天时+1）
        mBackMinDate = CtripTime.getCurrentCalendar();
        mBackMinDate.setTimeInMillis(mSelectedDate.getTimeInMillis());
        if (!bCanChooseSameDay)
            mBackMinDate.add(Calendar.DAY_OF_MONTH, 1);

        mBackMaxDate = CtripTime.getCurrentCalendar();
        if (nDelayOffset != -1) {// 设置了延时值
            mBackMaxDate.setTimeInMillis(mSelectedDate.getTimeInMillis());
            mBackMaxDate.add(Calendar.DAY_OF_MONTH, nDelayOffset);
        } else
            mBackMaxDate.setTimeInMillis(mMaxDate.getTimeInMillis());
    }

    /**
     * 设置每个Tab的标题
     */
    public void setTapTitle(int resIdDepart, int resIdArrive) {
        // The ids are stored for a later initView, and the labels change at once if they exist;
        // unlike initView, there is no check for ids above zero.
        departTitle = resIdDepart;
        arriveTitle = resIdArrive;
        if (departLabel != null) {
            departLabel.setText(resIdDepart);
        }
        if (arriveLabel != null) {
            arriveLabel.setText(resIdArrive);
        }
    }

	/**
	 * Writes both stored dates into the tabs with the same display mode and marks the active one.
	 */
	protected void updateTaps() {
		// 出发
		departValue.setDateText(2, mSelectedDate);
		 // 返回
        arriveValue.setDateText(2, mReturnSelectedDate);

        // Exactly one tab is selected, matching bIsLeft.
        departValue.setSelected(bIsLeft);
        arriveValue.setSelected(!bIsLeft);
    }
}
