/*
 * Builds one centred, padded, dark-grey TextView per holiday and appends each to the scroll strip
 * in list order. An item's click position in CycleScrollView therefore equals its holiday's index
 * in the list.
 */
package ctrip.basebusiness.ui.calendar;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import ctrip.basebusiness.ui.calendar.CalendarDataManager.CalendarDay;
import ctrip.basebusiness.ui.scroll.CycleScrollView;
import ctrip.foundation.util.DeviceUtil;

/**
 * Fills the holiday bar: one item per holiday, "name M月d日", in the order given.
 */
public class HolidayBannerAdapter {

    public HolidayBannerAdapter(ArrayList<CalendarDay> holidays, CycleScrollView scrollView, Activity activity) {
        // 10dp converted to pixels, used as the left and right padding of each item.
        int padding = DeviceUtil.getPixelFromDip(10);
        for (CalendarDay day : holidays) {
            Calendar date = day.getDate();
            TextView item = new TextView(activity);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, 0, padding, 0);
            item.setTextColor(0xFF333333);
            // Calendar.MONTH is zero-based, hence the +1, so a holiday on 1 October reads as "name
            // 10月1日".
            item.setText(day.holidayName + " " + (date.get(Calendar.MONTH) + 1) + "月" + date.get(Calendar.DAY_OF_MONTH) + "日");
            scrollView.addItem(item);
        }
    }
}
