/*
 * Opens the calendar selection screen for the given model and logs the launch. When both arguments
 * are non-null, it starts CalendarSelectActivity with the model, the model's open-type flag and
 * jump-first set to false. It then records a page trace marked as a single choice. The c_calendar
 * code log with the client id is written on every call, even when nothing is launched.
 */
package ctrip.basebusiness.ui.calendar;

import android.app.Activity;
import android.content.Intent;

import ctrip.android.service.clientinfo.ClientID;
import ctrip.foundation.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 日历选择界面启动
 */
public class CalendarLauncher {

    public static void launchCalendarSelect(Activity activity, CtripCalendarModel calendarModel) {
        if (activity != null && calendarModel != null) {
            Intent intent = new Intent(activity, CalendarSelectActivity.class);
            intent.putExtra("key_CtripCalendarModel", calendarModel);
            intent.putExtra("key_calendar_open_type", calendarModel.getIsOpenCalendarView());
            intent.putExtra("key_calendar_jumpfirst", false);
            activity.startActivity(intent);

            HashMap<String, String> logMap = new HashMap<String, String>();
            logMap.put("biztype", calendarModel.getBizType());
            logMap.put("choosetype", "single");
            LogUtil.logTrace("o_calendar_page", logMap);
        }

        // Runs outside the null check, so this log is written even when the activity or model is
        // null.
        Map<String, Object> buslogmap = new HashMap<String, Object>();
        buslogmap.put("clientid", ClientID.getClientID());
        buslogmap.put("BU", "");
        LogUtil.logCode("c_calendar", buslogmap);
    }
}
