/*
 * Writes, deletes and looks up events in the device calendar through the platform calendar content
 * provider. Each public write method first resolves a calendar id with getCalendarId and validates
 * its arguments. It then makes one or two provider calls and reports the outcome through
 * buildResult, as a JSON object with result 1 or 0 and a message. Deletion and lookup match on
 * exact title, start and end, so callers must pass the same values they used when adding. The
 * static block picks the provider URIs once per process, and all instances share them.
 */
package ctrip.basebusiness.ui.calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import ctrip.foundation.util.LogUtil;

import java.util.TimeZone;

import org.json.JSONObject;

public class CalendarEventHelper {

    /**
     * Only used to reach the content resolver; set by the constructor and never replaced.
     */
    private Context context;
    private static String calendarsUri = "";
    private static String eventsUri = "";
    private static String remindersUri = "";
    static {
        // API level 8 and above use the com.android.calendar authority and lower levels use the
        // older calendar authority; Build.VERSION.SDK is a string, so it is parsed before
        // comparing.
        if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
            calendarsUri = "content://com.android.calendar/calendars";
            eventsUri = "content://com.android.calendar/events";
            remindersUri = "content://com.android.calendar/reminders";
        } else {
            calendarsUri = "content://calendar/calendars";
            eventsUri = "content://calendar/events";
            remindersUri = "content://calendar/reminders";
        }
    }

    public CalendarEventHelper(Context context) {
        this.context = context;
    }

    /**
     * 添加日历事件，reminders 为 -1 时不添加提醒
     */
    public JSONObject addEvent(String title, String description, String location, long dtstart, long dtend,
            boolean hasAlarm, int reminders) {
        // 获取Calendar的ID
        String calendarId = getCalendarId();
        // An empty id means the provider returned no cursor or no calendars, so nothing is
        // written.
        if (TextUtils.isEmpty(calendarId))
            return buildResult(0, "No account!");

        // 判空
        if (TextUtils.isEmpty(title))
            return buildResult(0, "Title required!");
        // Only values greater than zero pass; the end is never compared with the start.
        if (dtstart <= 0)
            return buildResult(0, "Start required!");
        if (dtend <= 0)
            return buildResult(0, "End required!");

        ContentValues event = new ContentValues();

        // The event time zone is the device's default zone id, read at the moment of the call.
        TimeZone tz = TimeZone.getDefault();

        event.put("calendar_id", calendarId);
        event.put("title", title);
        event.put("description", description);
        event.put("eventLocation", location);
        event.put("eventTimezone", tz.getID());
        event.put("dtstart", dtstart);
        event.put("dtend", dtend);
        // The boolean is written as 1 or 0.
        event.put("hasAlarm", hasAlarm ? 1 : 0);

        Uri newEvent = context.getContentResolver().insert(Uri.parse(eventsUri), event);
        // Result 0 is returned when the insert yields no Uri, and result 1 when reminders is -1,
        // which means no reminder was requested.
        if (newEvent == null)
            return buildResult(0, "");
        if (reminders == -1)
            return buildResult(1, "");

        // Reminder
        ContentValues reminderValue = new ContentValues();
        // parseId reads the numeric last path segment of the inserted event's Uri, e.g.
        // .../events/42 gives 42, which links the reminder row to that event.
        reminderValue.put("event_id", ContentUris.parseId(newEvent));
        // The reminders argument is stored unchanged as the minutes value, e.g. 15 gives minutes
        // 15.
        reminderValue.put("minutes", reminders);
        reminderValue.put("method", 1);
        Uri newReminder = context.getContentResolver().insert(Uri.parse(remindersUri), reminderValue);

        // When the reminder insert returns null, the event row inserted above stays in place and
        // result 0 is reported.
        if (null == newReminder)
            return buildResult(0, "");

        return buildResult(1, "");
    }

    /**
     * 删除日历事件
     */
    public JSONObject deleteEvent(String title, long dtstart, long dtend) {
        // 获取Calendar的ID
        String calendarId = getCalendarId();
        if (TextUtils.isEmpty(calendarId))
            return buildResult(0, "No account!");

        // 判空
        if (TextUtils.isEmpty(title))
            return buildResult(0, "Title required!");
        if (dtstart <= 0)
            return buildResult(0, "Start required!");
        if (dtend <= 0)
            return buildResult(0, "End required!");

        // Rows already flagged as deleted are skipped; every row matching all three values is
        // deleted, so duplicates added with the same title and times all go.
        String where = "title=? and dtstart=? and dtend=? and deleted != 1";
        int rows = context.getContentResolver().delete(Uri.parse(eventsUri), where,
                new String[] { title, dtstart + "", dtend + "" });
        // delete returns a row count, so a call that matches 0 rows still yields result 1.
        if (rows == -1)
            return buildResult(0, "delete error");
        else
            return buildResult(1, "");
    }

    /**
     * @return CalendarId
     */
    private String getCalendarId() {
        String calendarId = "";
        // Queries every calendar with no projection or filter; only the first row's _id is used.
        Cursor userCursor = context.getContentResolver().query(Uri.parse(calendarsUri), null, null, null, null);
        if (userCursor == null)
            return calendarId;
        if (userCursor.getCount() > 0) {// 取第一个账户作为默认日历账户
            userCursor.moveToFirst();
            calendarId = userCursor.getString(userCursor.getColumnIndex("_id"));
        }
        // The cursor is closed only on this path, because the null case returned above.
        userCursor.close();
        return calendarId;
    }

    /**
     * 查询日历事件是否存在
     */
    public boolean eventExists(String title, long dtstart, long dtend) {
        // Any exception from the resolver or the cursor, including a null cursor, is caught below
        // and leaves this false.
        boolean exists = false;
        Cursor query = null;
        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = Uri.parse(eventsUri);
            query = cr.query(
                    uri,
                    new String[] { "title", "dtstart", "dtend" },
                    "title=? and dtstart=? and dtend=? and deleted != 1",
                    new String[] { title, dtstart + "", dtend + "" }, null);

            int cnt = query.getCount();
            exists = cnt > 0;
        } catch (Exception e) {
            // 查询失败视为不存在
        } finally {
            // Closing has its own try, so a failure while closing does not change the value
            // returned.
            if (null != query) {
                try {
                    query.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return exists;
    }

    /**
     * 构造结果
     * 
     * @param isSuccess
     *            是否成功
     * @param msg
     *            处理信息
     * @return 结果
     */
    public JSONObject buildResult(int isSuccess, String msg) {
        // put declares JSONException; if it is thrown, the object is returned with whatever keys
        // were already set.
        JSONObject ret = new JSONObject();
        try {
            ret.put("result", isSuccess);
            ret.put("message", msg);
        } catch (Exception e) {
            LogUtil.e("CtripCalendarEventHelper", "getJSONObjectResult", e);
        }
        return ret;
    }

}
