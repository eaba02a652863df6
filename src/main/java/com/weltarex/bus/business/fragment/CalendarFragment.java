/*
 * A date picker screen that closes itself on the first day tapped and passes that date to the
 * DateCheckListener. newInstance stores pastMode in the arguments. initUi reads it to limit the
 * CalendarView either to today and earlier or to today and later. The back button also closes the
 * screen without reporting a date.
 */
package com.weltarex.bus.business.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltarex.bus.business.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期选择页：pastMode为true时只能选今天及以前，否则只能选今天及以后
 */
public class CalendarFragment extends BaseFragment2 {

    private DateCheckListener dateCheckListener;

    public interface DateCheckListener {
        void onDateSelected(Date date);
    }

    public static CalendarFragment newInstance(boolean pastMode) {
        CalendarFragment fragment = new CalendarFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("pastMode", pastMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setDateCheckListener(DateCheckListener dateCheckListener) {
        this.dateCheckListener = dateCheckListener;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        super.initUi(savedInstanceState);
        ((TextView) mContainerView.findViewById(R.id.tv_title)).setText("选择日期");
        ((ImageView) mContainerView.findViewById(R.id.iv_left)).setImageDrawable(getResources().getDrawable(R.drawable.icon_back));
        mContainerView.findViewById(R.id.ll_left).setOnClickListener(this);
        CalendarView calendarView = (CalendarView) mContainerView.findViewById(R.id.calendar_view);
        // With no arguments, or with pastMode false, the future branch is taken.
        if (getArguments() != null && getArguments().getBoolean("pastMode")) {
            calendarView.setMaxDate(System.currentTimeMillis());
        } else {
            // The minimum is set one second before now, so that today stays within range.
            calendarView.setMinDate(System.currentTimeMillis() - 1000);
        }
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // CalendarView and Calendar both count months from zero, so March passes as 2
                // unchanged. The hour and minute stay at the current time of day.
                calendar.set(year, month, dayOfMonth);
                // Without a listener the picked date is dropped, but the screen still closes.
                if (dateCheckListener != null) {
                    dateCheckListener.onDateSelected(calendar.getTime());
                }
                finish();
            }
        });
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_left) {
            finish();
        }
    }

    @Override
    public int getContainerLayoutId() {
        return R.layout.fra_calendar;
    }
}
