/*
 * Lets the user pick a start date and then an end date on one grid, switching sides by itself
 * after each pick. prepareData reads a CtripCalendarModel, trims its dates to midnight and replays
 * them through selectDate and selectReturnDate with backState true, so the return window is
 * rebuilt without calling listeners. onDateSelected filters disabled and out-of-range days, sends
 * the tap to one of those two methods, then shows a tip popup above the tapped cell through
 * drawTriangle. setSelectTips supplies the tip texts; a right-side call also blocks further taps
 * and closes the activity after a delay.
 */
package ctrip.basebusiness.ui.calendar;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ctrip.android.basebusiness.R;
import ctrip.android.basebusiness.ui.text.CtripTitleView;
import ctrip.basebusiness.ui.calendar.CalendarDataManager.CalendarDay;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.CtripTime;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.Calendar;

/**
 * 行程单个选择日历
 */
public class CtripCalendarViewForInterval extends CtripCalendarViewBase {
	/**
	 * Applied by initView only when non-empty.
	 */
	protected String mTitleStr;
	protected String mSubTitleStr;
	protected Calendar mMinDate = null;// 最小日期
	protected Calendar mMaxDate = null;// 最大日期

	protected Calendar mBackMinDate = null;// 第二个日期选择的最小日期
	protected Calendar mBackMaxDate = null;// 第二个日期选择的最大日期
	protected Calendar mSelectedDate = null;// 第一个选择个的日期
	protected Calendar mReturnSelectedDate = null;// 第二个选择的日期
	protected String mClassName = "";// 舱位

	/**
	 * Defaults used without a model; prepareData overwrites bCanChooseSameDay but never reads
	 * nDelayOffset.
	 */
	protected boolean bCanChooseSameDay = true;
	protected int nDelayOffset = 100;// 第二个日期最大可选偏移天数

	/**
	 * Filled by setSelectTips; the toasts are shown by drawTriangle, and all four go to the week
	 * view in setValue.
	 */
	protected String mLeftLable;
	protected String mLeftToast;
	protected String mRightLable;
	protected String mRightToast;

	private String departText = "";
	/**
	 * Set false by a right-side setSelectTips call, after which onDateSelected ignores every tap.
	 */
	protected boolean mCanSelectDate = true;

	/**
	 * Text popup and pointer popup for the same tip, always shown and dismissed together.
	 */
	ToastPopWindow toastPopWindow;
	ToastPopWindow triangleWindow;

	private CtripTitleView.SimpleTitleClickListener titleClickListener = new CtripTitleView.SimpleTitleClickListener() {
		@Override
		public void onLogoClick(View view) {
			getActivity().finish();
		}
	};

	@Override
    protected void initView() {
        mTitleView.setOnTitleClickListener(titleClickListener);
        if (!StringUtil.emptyOrNull(mTitleStr)) {
			mTitleView.setTitleText(mTitleStr);
		}
		if (!StringUtil.emptyOrNull(mSubTitleStr)) {
			mTitleView.setSubTitleText(mSubTitleStr);
		}

		// 显示之前选择的日期
		LogUtil.e("mSelectedDate is null: " + (mSelectedDate == null));
		// No selection scrolls to mMinDate; a selection with no mMinDate scrolls to the selection.
		// Otherwise the selection is used only if it is after mMinDate and not after mMaxDate.
		// Example: min 1st, max 31st, selected 15th, so the view scrolls to the 15th.
		if (null == mSelectedDate) {
			if (mMinDate != null) {
                scrollToDateAtTop(mMinDate);
            }
        } else {
            if (null == mMinDate) {
                scrollToDateAtTop(mSelectedDate);
            } else {
                if (mSelectedDate.after(mMinDate)) {
                    if (mSelectedDate.after(mMaxDate)) {
                        scrollToDateAtTop(mMinDate);
                    } else {
                        scrollToDateAtTop(mSelectedDate);
                    }
                } else {
                    scrollToDateAtTop(mMinDate);
                }
            }
        }
    }

    @Override
    protected void onDateSelected(CalendarDay day) {
        if (!mCanSelectDate) {
            return;
        }
        // With mIsDefaultDisable, a day counts as disabled unless it is marked available, whatever
        // isDisabled says.
        boolean IS_DISABLED_DAY = day.isDisabled();
        if (mIsDefaultDisable) {
            IS_DISABLED_DAY = !day.isAvailable();
        }
        if (IS_DISABLED_DAY)
            return;

        Calendar date = day.getDate();
        // Tells drawTriangle which tip to show: true for the start tip, false for the end tip.
        boolean previousState = true;

        // On the return side the date must still lie within mMinDate..mMaxDate. A date before
        // mBackMinDate starts over as a new departure, a date after mBackMaxDate is ignored, and
        // any other date becomes the return date.
        // With no departure yet (mBackMinDate null), nothing is stored and the return tip is
        // shown.
        if (!bIsLeft) {
            // 选择的日期需在最大最小日期范围内
            if (mMinDate == null || date.before(mMinDate))
                return;
            if (mMaxDate == null || date.after(mMaxDate))
                return;
            if (mBackMaxDate != null && date.after(mBackMaxDate))
                return;
            // Example: start on the 10th with same day not allowed gives mBackMinDate the 11th, so
            // tapping the 10th makes it a new start date.
            if ((mBackMinDate != null) && date.before(mBackMinDate)) {
                selectDate(date, false);
            } else if (mBackMinDate != null) {
                selectReturnDate(date, false);
                previousState = false;
            } else {
                previousState = bIsLeft;
            }
        } else {
            // On the start side, any date in range becomes the new start.
            if (mMinDate == null || date.before(mMinDate))
                return;
            if (mMaxDate == null || date.after(mMaxDate))
                return;
            selectDate(date, false);
        }
		// Drawn after the state update, above the tapped cell.
		drawTriangle(day, previousState);
		requestAdapterDataChange();
		super.onDateSelected(day);
	}

    /**
     * Picking a departure clears the return date, rebuilds the return window from it and moves to
     * the return side. When backState is false, the listeners run before mBackMinDate gets its
     * one-day shift.
     */
    private void selectDate(Calendar date, boolean backState) {
        mSelectedDate = (Calendar) date.clone();
        // Cleared so an earlier end date never survives a new start.
        mReturnSelectedDate = null;

        // Only a positive offset resets the latest end date; otherwise the previous mBackMaxDate
        // stays. Example: start 1 March plus 100 days gives 9 June.
        if (nDelayOffset > 0) {
            mBackMaxDate = (Calendar) date.clone();
            mBackMaxDate.add(Calendar.DAY_OF_MONTH, nDelayOffset);
        }

        mBackMinDate = (Calendar) date.clone();
        bIsLeft = false;
        // backState is true only for the replay from prepareData, which skips both listener calls.
        if (!backState) {
            HolidayInfo info = new HolidayInfo();
            info.calendarView = this;
            info.leftDate = mSelectedDate;
            info.isLeft = true;
            if (calendarIntervalSelectListener != null) {
                calendarIntervalSelectListener.onLeftDateSelected2(info);
            }
            onLeftDateSelected(info);
        }
        // Example: start on the 10th with same day not allowed, so the earliest end becomes the
        // 11th.
        if (!bCanChooseSameDay) {
            mBackMinDate.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * A tapped end date notifies the listeners and leaves bIsLeft false, so the next tap after the
     * end date is handled on the end side again. A replayed one sets bIsLeft true, so the next tap
     * starts a new selection.
     */
    private void selectReturnDate(Calendar date, boolean backState) {
		mReturnSelectedDate = (Calendar) date.clone();// 设置返程时间
		if (!backState) {
            HolidayInfo info = new HolidayInfo();
            info.calendarView = this;
            info.leftDate = mSelectedDate;
            info.rightDate = mReturnSelectedDate;
			info.isLeft = false;
			if (calendarIntervalSelectListener != null) {
				calendarIntervalSelectListener.onRightDateSelected(info);
			}
			onRightDataSelected(info);
		} else {
			bIsLeft = true;
		}
	}

	protected void setCanChooseSameDay(boolean bCanChooseSameDay) {
		this.bCanChooseSameDay = bCanChooseSameDay;
	}

	/**
	 * A long press inside the bounds moves only the start day; the end window is not rebuilt.
	 * set(y, m, d) keeps the existing time-of-day fields.
	 */
	@Override
	protected void onDateSelectedLong(CalendarDay day) {
		Calendar date = day.getDate();
		if (mMinDate == null || date.before(mMinDate))
			return;
		if (mMaxDate == null || date.after(mMaxDate))
			return;
		if (mSelectedDate == null) {
			mSelectedDate = DateUtil.getCurrentCalendar();
		}
		mSelectedDate.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		super.onDateSelectedLong(day);
	}

    @Override
    protected CtripWeekViewBase getCtripWeekView() {
        // Returns null when no activity is attached.
        if (getActivity() != null) {
            return new CtripWeekViewForInterval(getActivity(), mCalendarTheme, mIsShowFourLines, mIsDefaultDisable);
        }
        return null;
    }

	@Override
    protected void setValue(CtripWeekViewBase weekView) {
        // A missing start becomes 1 January 1970 with the current time of day. The value stays in
        // mSelectedDate, so later null checks on it no longer match.
        if (mSelectedDate == null) {
            mSelectedDate = CtripTime.getCurrentCalendar();
            mSelectedDate.set(1970, 0, 1);
        }
        ((CtripWeekViewForInterval) weekView).initValue(mMinDate, mMaxDate, mSelectedDate, mReturnSelectedDate, departText, mLeftLable, mLeftToast, mRightLable, mRightToast);

    }

    @Override
    protected void prepareData() {
        super.prepareData();
        // 读取上个界面传递过来的数据
        Bundle bundle = getArguments();
        CtripCalendarModel ctripCalendarModel = (CtripCalendarModel) bundle.getSerializable("key_CtripCalendarModel");

        Calendar mMinDateOld = null, mMaxDateOld = null, mSelectedDateOld = null, mReturnSelectedDateOld = null;
        // Without a model, every date field keeps its current value.
        if (ctripCalendarModel != null) {
            nTotalMonth = ctripCalendarModel.getnTotalMonth();// 最多显示月份个数
            mSelectedDateOld = ctripCalendarModel.getmSelectedDate();// 出发的选择日期
            mReturnSelectedDateOld = ctripCalendarModel.getmReturnSelectedDate();// 返程的选择日期
            mMinDateOld = ctripCalendarModel.getmMinDate();// 日历控件的开始日期
            mMaxDateOld = ctripCalendarModel.getmMaxDate();// 日历控件的截至日期
            departText = ctripCalendarModel.getmDepartText();
			mClassName = ctripCalendarModel.getmCodeTitle();
			mTitleStr = ctripCalendarModel.getmTitleText();
			mSubTitleStr = ctripCalendarModel.getSubTitleText();
			bCanChooseSameDay = ctripCalendarModel.getCanChooseSameDay();
			mIsDefaultDisable = ctripCalendarModel.getIsDefaultDisable();
		}

		// The start is replayed before the end, so the end sees the rebuilt window. Start only
		// leaves the end side active; start and end leave the start side active.
		if (null != mSelectedDateOld) {
			// 设置出发日期---日期的时分秒都为0
			mSelectedDate = CtripTime.getCurrentCalendar();
			mSelectedDate.set(mSelectedDateOld.get(Calendar.YEAR), mSelectedDateOld.get(Calendar.MONTH), mSelectedDateOld.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			mSelectedDate.set(Calendar.MILLISECOND, 0);
			// 设置第二个日期的可选范围
			selectDate(mSelectedDate, true);
		}
		if (null != mReturnSelectedDateOld) {
			// 设置返程日期---日期的时分秒都为0
			mReturnSelectedDate = CtripTime.getCurrentCalendar();
			mReturnSelectedDate.set(mReturnSelectedDateOld.get(Calendar.YEAR), mReturnSelectedDateOld.get(Calendar.MONTH), mReturnSelectedDateOld.get(Calendar.DAY_OF_MONTH), 0, 0,
					0);
			mReturnSelectedDate.set(Calendar.MILLISECOND, 0);
			selectReturnDate(mReturnSelectedDate, true);
		}
		// Set after the replays, which never read mMinDate or mMaxDate.
		if (null != mMinDateOld) {
			// 设置最小的日期---日期的时分秒都为0
			mMinDate = CtripTime.getCurrentCalendar();
			mMinDate.set(mMinDateOld.get(Calendar.YEAR), mMinDateOld.get(Calendar.MONTH), mMinDateOld.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			mMinDate.set(Calendar.MILLISECOND, 0);
		}
		if (null != mMaxDateOld) {
			// 设置最大的日期---日期的时分秒都为0
			mMaxDate = CtripTime.getCurrentCalendar();
			mMaxDate.set(mMaxDateOld.get(Calendar.YEAR), mMaxDateOld.get(Calendar.MONTH), mMaxDateOld.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			mMaxDate.set(Calendar.MILLISECOND, 0);
		}
	}

	// 获取开始日期
	public Calendar getMinDate() {
		// Returns the field itself, so changes a caller makes to it move the calendar's lower
		// bound.
		return mMinDate;
	}

	public void setSelectTips(String mLeftLable, String mLeftToast, boolean bIsLeft) {
		// For the right side, the parameters named mLeftLable and mLeftToast fill the right-hand
		// fields. That call then blocks taps and finishes the activity after 1000 ms on the UI
		// thread, if one is still attached.
		if (bIsLeft) {
			this.mLeftLable = mLeftLable;
			this.mLeftToast = mLeftToast;
		} else {
			this.mRightLable = mLeftLable;
			this.mRightToast = mLeftToast;
			mCanSelectDate = false;
			ThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }, 1000);
        }
    }

    /**
     * 绘制提示信息，出发时间，返回时间
     */
    protected void drawTriangle(CalendarDay day, boolean left) {
        // Any earlier tip is closed first, so at most one pair is on screen.
        dismissToastPopWindow();
        // Needs the week view that received the touch; an empty tip text for the chosen side shows
        // nothing.
        if (currenTouchView != null) {
            if (left) {
                if (TextUtils.isEmpty(mLeftToast)) {
                    return;
                }
            } else {
                if (TextUtils.isEmpty(mRightToast)) {
                    return;
                }
            }
            TextView textview = new TextView(getContext());
            textview.setBackgroundColor(Color.parseColor("#dd222222"));
            if (left) {
                textview.setText(mLeftToast);
            } else {
                textview.setText(mRightToast);
            }
            textview.setTextSize(12);
            textview.setTextColor(Color.parseColor("#ffffff"));
            textview.setPadding(DeviceUtil.getPixelFromDip(10), DeviceUtil.getPixelFromDip(10), DeviceUtil.getPixelFromDip(10), DeviceUtil.getPixelFromDip(10));
            View view = LayoutInflater.from(FoundationContextHolder.context).inflate(R.layout.common_calendar_trangle_view, null);
            CtripWeekViewBase calendarView = (CtripWeekViewBase) currenTouchView;
            toastPopWindow = new ToastPopWindow(calendarView.getContext(), textview);
            triangleWindow = new ToastPopWindow(calendarView.getContext(), view);
            int[] location = new int[2];
            calendarView.getLocationOnScreen(location);
            // Left edge of the tapped cell: cell width times the day's index in the row, plus the
            // layout's left padding. Example: width 100, index 3, padding 20 gives 320.
            int savedX = calendarView.itemWidth * calendarView.getmDayNumbers().indexOf(day) + mPartProcessLayout.getPaddingLeft();
            // Centres the pointer on the cell; with a pointer size of 20 the value becomes 320 +
            // 50 - 10 = 360.
            int finalX = savedX + calendarView.itemWidth / 2 - triangleWindow.popHeight / 2;
            // Centres the text on the cell; with a popup width of 300 the value becomes 320 - (300
            // - 100) / 2 = 220.
            int toastX = savedX - (toastPopWindow.popWidth - calendarView.itemWidth) / 2;
            // Negative offsets lift the text above the row, stacked above the pointer.
            toastPopWindow.showAsDropDown(calendarView, toastX, -(calendarView.itemHeight + toastPopWindow.popHeight + triangleWindow.popHeight / 2));
            triangleWindow.showAsDropDown((calendarView), finalX, -(calendarView.itemHeight + triangleWindow.popHeight / 2));
        }
    }

	/**
	 * Safe to call when neither popup has been created or shown.
	 */
	public void dismissToastPopWindow() {
		if (toastPopWindow != null && toastPopWindow.isShowing()) {
			toastPopWindow.dismiss();
		}
		if (triangleWindow != null && triangleWindow.isShowing()) {
			triangleWindow.dismiss();
		}
	}

	/**
	 * 滚动时关闭提示信息
	 */
	@Override
	protected void onScrollCalendar() {
		super.onScrollCalendar();
		// Closes the tips while scrolling, since they stay where they were drawn and would no
		// longer line up with the tapped cell.
		dismissToastPopWindow();
	}
}
