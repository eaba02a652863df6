/*
 * Shows a calendar for choosing one day. prepareData copies the model's selected, minimum and
 * maximum dates into new calendars set to midnight. initView then scrolls to the selected day when
 * it lies inside the range, and to the minimum otherwise. setValue hands the dates to each week
 * view. Taps and long presses change mSelectedDate in place, but only for days inside both bounds.
 * A tap also passes that same object to calendarSingleSelectListener before the base class handles
 * it.
 */
package ctrip.basebusiness.ui.calendar;

import android.view.View;

import ctrip.android.basebusiness.ui.text.CtripTitleView;
import ctrip.basebusiness.ui.calendar.CalendarDataManager.CalendarDay;
import ctrip.foundation.util.CtripTime;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.Calendar;

public class CtripCalendarViewForSingle extends CtripCalendarViewBase{
	// 选择日期
	protected Calendar mSelectedDate = null;
	/**
	 * Label text taken from the model and passed unchanged to each week view.
	 */
	private String departText = "";
	
	protected String mClassName = "";
	protected String mTitleStr,mSubTitleStr;
	
	private CtripTitleView.SimpleTitleClickListener titleClickListener = new CtripTitleView.SimpleTitleClickListener() {
		@Override
		public void onLogoClick(View v) {
			// Tapping the title logo closes the hosting activity.
			getActivity().finish();
		}
	};

	@Override
	protected void initView() {
		mTitleView.setOnTitleClickListener(titleClickListener);
		if(!StringUtil.emptyOrNull(mTitleStr))
		mTitleView.setTitleText(mTitleStr);
		if(!StringUtil.emptyOrNull(mSubTitleStr))
		mTitleView.setSubTitleText(mSubTitleStr);
		LogUtil.e("mSelectedDate is null: "+(mSelectedDate==null));
		if (mSelectedDate == null) {
			if (mMinDate != null)
				scrollToDateAtTop(mMinDate);
		} else if (mMinDate == null) {
			scrollToDateAtTop(mSelectedDate);
		} else {
			// Example with min May 1 and max May 31: a selected day of May 10 scrolls to May 10,
			// while June 5 or April 20 scrolls to May 1.
			if (mSelectedDate.after(mMinDate)) {
				// Calendar.after returns false for a null argument, so with a minimum but no
				// maximum, a selected day after the minimum is the one scrolled to.
				if (mSelectedDate.after(mMaxDate)) {
					scrollToDateAtTop(mMinDate);
				}
				else {
					scrollToDateAtTop(mSelectedDate);
				}
			}
			else {
				scrollToDateAtTop(mMinDate);
			}
		}
		
	}
	
	@Override
	protected void onDateSelected(CalendarDay cd) {
		// A tap is ignored when either bound is unset or the day falls outside [min, max]. Neither
		// the listener nor the base class sees it.
		Calendar calendar = cd.getCalendar();
		// 最小、最大日期都必须存在且包含所选日期
		if(mMinDate == null || calendar.before(mMinDate)){
			return;
		}else if(mMaxDate == null || calendar.after(mMaxDate)){
			return;
		} else {
			if (mSelectedDate == null) {
				mSelectedDate = DateUtil.getCurrentCalendar();
			}
			// Only year, month and day are copied, so mSelectedDate keeps its own time fields,
			// which are midnight when it came from prepareData.
			mSelectedDate.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		}
		if (calendarSingleSelectListener != null) {
			// The listener receives the shared mSelectedDate instance, so later taps change the
			// object it was given.
			calendarSingleSelectListener.onSingleDateSelected(mSelectedDate);
		}
		super.onDateSelected(cd);
	}
	
	@Override
	protected void onDateSelectedLong(CalendarDay cd) {
		// Uses the same range check and in-place update as onDateSelected, but notifies no
		// listener.
		Calendar calendar = cd.getCalendar();
		if(mMinDate == null || calendar.before(mMinDate)){
			return;
		}else if(mMaxDate == null || calendar.after(mMaxDate)){
			return;
		} else {
			if (mSelectedDate == null) {
				mSelectedDate = DateUtil.getCurrentCalendar();
			}
			mSelectedDate.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		}
		super.onDateSelectedLong(cd);
	}
	
	@Override
	protected CtripWeekViewBase getCtripWeekView(){
		// Returns null when the fragment has no activity attached.
		if(getActivity()!=null)
			return new CtripWeekViewForSingle(getActivity(), mCalendarTheme, mIsShowFourLines, mIsDefaultDisable);
		return null;
	}

	@Override
	protected void setValue(CtripWeekViewBase mWeekView) {
		if (mSelectedDate == null) {
			// With nothing selected, the week view gets a calendar set to 1 January 1970, keeping
			// the current time of day, so this argument is never null.
			mSelectedDate = CtripTime.getCurrentCalendar();
			mSelectedDate.set(1970, 0, 1);
		}
		((CtripWeekViewForSingle)mWeekView).initValue(mMinDate, mMaxDate, mSelectedDate, departText);
	}
	
	@Override
	protected void prepareData() {
		super.prepareData();
		// The model arrives in the fragment arguments under key_CtripCalendarModel. When it is
		// absent, this method changes none of the fields below.
		CtripCalendarModel model = (CtripCalendarModel) getArguments().getSerializable("key_CtripCalendarModel");
		Calendar selectedDate = null;
		Calendar minDate = null;
		Calendar maxDate = null;
		if(model!=null){
			nTotalMonth = model.getnTotalMonth();
			selectedDate = model.getmSelectedDate();
			minDate = model.getmMinDate();
			maxDate = model.getmMaxDate();
			departText = model.getmDepartText();
			mClassName = model.getmCodeTitle();
			mTitleStr = model.getmTitleText();
			mSubTitleStr = model.getSubTitleText();
		}
		if (selectedDate != null) {
			// New calendars are built, so the model's own calendars are not modified. Hours,
			// minutes, seconds and milliseconds are zeroed so before/after checks compare days.
			// Example: a minimum of 14:30 on May 1 becomes 00:00:00.000 on May 1.
			mSelectedDate = CtripTime.getCurrentCalendar();
			mSelectedDate.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			mSelectedDate.set(Calendar.MILLISECOND, 0);
		}
		if (minDate != null) {
			mMinDate = CtripTime.getCurrentCalendar();
			mMinDate.set(minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH), minDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			mMinDate.set(Calendar.MILLISECOND, 0);
		}
		if (maxDate != null) {
			mMaxDate = CtripTime.getCurrentCalendar();
			mMaxDate.set(maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH), maxDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			mMaxDate.set(Calendar.MILLISECOND, 0);
		}
	}
	
	public Calendar getMinDate(){
		return mMinDate;
	}
}
