/*
 * Bridges React Native calls to a native date picker and to the device calendar. showCalendar
 * turns the options map into settings on a CtripCalendarModel builder. It stores the JS callback
 * in calendarCallbacks under a generated id and then launches the picker. The picker fragments
 * answer through the event bus, so the two @Subscribe handlers find the callback by the event's
 * modelId and reply with millisecond timestamps. addEvent, removeEvent and isEventExist each check
 * calendar permissions first. Once WRITE_CALENDAR is granted, each runs its matching *Direct
 * method, which parses the options into EventParams and calls CalendarEventHelper.
 */
package ctrip.common.crn;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.util.ArrayMap;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.basebusiness.permission.PermissionListener;
import ctrip.android.basebusiness.permission.PermissionsDispatcher;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;
import ctrip.android.reactnative.utils.RNUtils;
import ctrip.basebusiness.ui.calendar.CalendarEventHelper;
import ctrip.basebusiness.ui.calendar.CalendarLauncher;
import ctrip.basebusiness.ui.calendar.CtripCalendarModel;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.util.DateUtil;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class CRNCalendarPlugin implements CRNPlugin, Serializable {

    /**
     * Pending picker callbacks keyed by the id given to the builder. showCalendar adds an entry
     * only when its callback is non-null. A selection handler removes the entry when the event for
     * that id arrives, so each callback is answered at most once, and an event with an unknown id
     * is ignored.
     */
    private ArrayMap<String, Callback> calendarCallbacks = new ArrayMap();

    @Override
    public String getPluginName() {
        // Registering on the bus here is what lets the @Subscribe handlers below receive picker
        // results, so those handlers only work after the plugin name has been requested.
        CtripEventBus.register(this);
        return "Calendar";
    }

    @CRNPluginMethod("showCalendar")
    public void showCalendar(final Activity activity, final String requestId, final ReadableMap options, final Callback callback) {
        // The POJO is used for typed values, while the raw options map is still consulted for
        // which keys were actually sent.
        final CalendarParams params = ReactNativeJson.convertToPOJO(options, CalendarParams.class);
        if (params == null) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(requestId, "Parameters is illegal!"));
            return;
        }

        CtripCalendarModel.CalendarSelectExchangeModelBuilder builder =
                new CtripCalendarModel.CalendarSelectExchangeModelBuilder(12292);
        boolean is_gmt08_flag = false;
        ReadableMap configurationRaw = null;
        Configuration configuration = params.configuration;
        // configurationRaw is assigned only when the parsed configuration is non-null, because &&
        // stops early. So when configuration is absent, the useCNTimeZone check below also sees
        // null and is skipped. The flag becomes true only if isGMT08 is both present and true.
        if (configuration != null && (configurationRaw = options.getMap("configuration")) != null && configurationRaw.hasKey("isGMT08") && configuration.isGMT08) {
            is_gmt08_flag = true;
        }

        // useCNTimeZone 优先于 isGMT08
        if (configurationRaw != null && configurationRaw.hasKey("useCNTimeZone")) {
            // Only useCNTimeZone reaches the builder's GMT08 setting, while isGMT08 affects
            // nothing but how the incoming timestamps are converted. For example, isGMT08 true
            // with useCNTimeZone false leaves the flag false and the builder set to false.
            builder.setGMT08(configurationRaw.getBoolean("useCNTimeZone"));
            is_gmt08_flag = configurationRaw.getBoolean("useCNTimeZone");
        }

        // Presence is tested on the raw map because an absent key leaves the primitive long field
        // at 0, which would otherwise be read as a real timestamp.
        if (options.hasKey("startDate")) {
            Calendar mMinDate = RNUtils.getCalendar(params.startDate, is_gmt08_flag);
            builder.setmMinDate(mMinDate);
        }
        if (options.hasKey("endDate")) {
            Calendar mMaxDate = RNUtils.getCalendar(params.endDate, is_gmt08_flag);
            builder.setmMaxDate(mMaxDate);
        }
        if (options.hasKey("currentDate")) {
            Calendar mCurrentDate = RNUtils.getCalendar(params.currentDate, is_gmt08_flag);
            builder.setCurrentDate(mCurrentDate);
        } else {
            // Without currentDate the picker's current date is now, converted with the same
            // time-zone flag.
            Calendar mCurrentDate = RNUtils.getCalendar(System.currentTimeMillis(), is_gmt08_flag);
            builder.setCurrentDate(mCurrentDate);
        }
        if (options.hasKey("selectedDate")) {
            Calendar selectedDate = RNUtils.getCalendar(params.selectedDate, is_gmt08_flag);
            builder.setmSelectedDate(selectedDate);
        }
        if (options.hasKey("selectedDates")) {
            List<Long> selectedDates = params.selectedDates;
            // Fewer than two entries leave any single selectedDate set above in place. With two or
            // more, the first overrides it as the selected date and the second becomes the return
            // date, and any further entries are ignored.
            if (selectedDates != null && selectedDates.size() >= 2) {
                Calendar startDate = RNUtils.getCalendar(selectedDates.get(0), is_gmt08_flag);
                builder.setmSelectedDate(startDate);

                Calendar endDate = RNUtils.getCalendar(selectedDates.get(1), is_gmt08_flag);
                builder.setmReturnSelectedDate(endDate);
            }
        }
        if (options.hasKey("firstSubTitlesForDates")) {
            Map<String, String> firstSubTitlesForDates = params.firstSubTitlesForDates;
            builder.setFirstSubTitlesForDates(firstSubTitlesForDates);
        }
        if (options.hasKey("firstSubTitlesColorForDates")) {
            Map<String, String> firstSubTitlesColorForDates = params.firstSubTitlesColorForDates;
            builder.setFirstSubTitlesColorForDates(firstSubTitlesColorForDates);
        }
        if (options.hasKey("dayConfig")) {
            Map<String, CalendarDayConfig> dayConfig = params.dayConfig;
            builder.setDayConfig((Map) dayConfig);
        }
        if (options.hasKey("isOpenView")) {
            boolean isOpenView = params.isOpenView;
            builder.setIsOpenViewCalendar(isOpenView);
        } else {
            // isOpenView defaults to false when the key is absent.
            builder.setIsOpenViewCalendar(false);
        }
        // The singular key wins when both leftTip and leftTips are sent, and rightTip works the
        // same way below.
        if (options.hasKey("leftTip")) {
            builder.setLeftTips(params.leftTip);
        } else if (options.hasKey("leftTips")) {
            builder.setLeftTips(params.leftTips);
        }
        if (options.hasKey("leftLabel")) {
            builder.setLeftLabel(params.leftLabel);
        }
        if (options.hasKey("rightTip")) {
            builder.setRightTips(params.rightTip);
        } else if (options.hasKey("rightTips")) {
            builder.setRightTips(params.rightTips);
        }
        if (options.hasKey("rightLabel")) {
            builder.setRightLabel(params.rightLabel);
        }
        // One is added to the month span that DateUtil returns for the min and max dates, so a
        // span of 2 gives the picker 3 months.
        int monthScale = DateUtil.getCalenderMonthDuration(builder.mMinDate, builder.mMaxDate) + 1;
        builder.setnTotalMonth(monthScale);

        // These defaults mean that with no configuration the single-date fragment is chosen and
        // the theme ends up 0.
        String selectType = "single", colorType = "";
        if (configuration != null && configurationRaw != null) {
            if (configurationRaw.hasKey("title")) {
                builder.setmTitleText(configuration.title);
            }
            if (configurationRaw.hasKey("subTitle")) {
                builder.setSubTitleText(configuration.subTitle);
            }
            if (configurationRaw.hasKey("isInland")) {
                builder.setIsInland(configuration.isInland);
            }
            if (configurationRaw.hasKey("showFestivalFilter")) {
                builder.setShowHolidayBar(configuration.showFestivalFilter);
            }
            if (configurationRaw.hasKey("showToday")) {
                builder.setShowToday(configuration.showToday);
            }
            if (configurationRaw.hasKey("showHolidayInfo")) {
                builder.setShowVacationIcon(configuration.showHolidayInfo);
            }
            if (configurationRaw.hasKey("dateColors")) {
                builder.setDateColors(configuration.dateColors);
            }
            if (configurationRaw.hasKey("tipsMessage")) {
                builder.setTipsMessage(configuration.tipsMessage);
            }
            if (configurationRaw.hasKey("selectType")) {
                selectType = configuration.selectType;
            }
            if (configurationRaw.hasKey("colorType")) {
                colorType = configuration.colorType;
            }
            // One key drives both the interval and single same-day flags. An absent key sets both
            // to false, but only when a configuration was sent; without one neither setter is
            // called.
            if (configurationRaw.hasKey("chooseSameDay")) {
                builder.setCanChooseSameDayForInterval(configuration.chooseSameDay);
                builder.setbCanChooseSameDay(configuration.chooseSameDay);
            } else {
                builder.setCanChooseSameDayForInterval(false);
                builder.setbCanChooseSameDay(false);
            }
            if (configurationRaw.hasKey("tipsColorType")) {
                String tipsColorType = configuration.tipsColorType;
                builder.setCalendarTheme(-1);
                // Only the value orange, in any letter case, highlights the tips message.
                if ("orange".equalsIgnoreCase(tipsColorType)) {
                    builder.highLightTipsMessage();
                }
            }
            if (configurationRaw.hasKey("showDaysSubTitle")) {
                builder.setIsFourLines(configuration.showDaysSubTitle);
            }
            if (configurationRaw.hasKey("subTitleColorType")) {
                builder.mSubTitleColorType = configuration.subTitleColorType;
            }
        }
        // The theme is set after the configuration block, so the value chosen here is the one that
        // remains: colorType holiday, in any case, gives 1, and anything else, including the empty
        // default, gives 0.
        if ("holiday".equalsIgnoreCase(colorType)) {
            builder.setCalendarTheme(1);
        } else {
            builder.setCalendarTheme(0);
        }

        if (callback != null) {
            // The id travels into the model and comes back as the event's modelId, which is how
            // the result finds this callback. When callback is null no id is set and no entry is
            // stored.
            String id = "CRNCalendar_show_" + System.currentTimeMillis();
            builder.setId(id);
            calendarCallbacks.put(id, callback);
        }
        // Both multiple and double, in any case, open the interval fragment, whose event carries
        // two dates. Every other selectType opens the single-date fragment.
        if ("multiple".equalsIgnoreCase(selectType) || "double".equalsIgnoreCase(selectType)) {
            builder.setCalendarFragment(CRNIntervalCanlendarFragment.class);
        } else {
            builder.setCalendarFragment(CRNSingleCanlendarFragment.class);
        }
        CalendarLauncher.launchCalendarSelect(activity, builder.creat());
    }

    /**
     * When the activity is a CRNBaseActivity, a listener for the raw permission result is
     * installed first. Then the dispatcher checks READ_CALENDAR and WRITE_CALENDAR with request
     * code 1. Either path reaches addEventDirect once WRITE_CALENDAR is granted.
     */
    @CRNPluginMethod("addEvent")
    public void addEvent(final Activity activity, final String requestId, final ReadableMap options, final Callback callback) {
        String[] permissions = new String[] {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
        if (activity instanceof CRNBaseActivity) {
            ((CRNBaseActivity) activity).setPermissionResultListener(new CRNBaseActivity.PermissionResultListener() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                    // Only the first WRITE_CALENDAR entry decides the outcome, and the
                    // READ_CALENDAR result is not looked at. A result of 0 is PERMISSION_GRANTED.
                    // If WRITE_CALENDAR is not in the array, no callback is sent.
                    for (int i = 0; i < permissions.length; i++) {
                        if (Manifest.permission.WRITE_CALENDAR.equalsIgnoreCase(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            // 权限申请不通过
                            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(requestId, "Permissions Denied"));
                            return;
                        } else if (Manifest.permission.WRITE_CALENDAR.equalsIgnoreCase(permissions[i]) && grantResults[i] == 0) {
                            addEventDirect(activity, requestId, options, callback);
                            return;
                        }
                    }
                }
            });
        }
        PermissionsDispatcher.checkPermissions(activity, 1, new PermissionListener() {
            @Override
            public void onPermissionsGranted(int requestCode, int[] grantResults, String... permissions) {
                // The loop acts only if WRITE_CALENDAR is among the granted permissions, and break
                // keeps the event from being added twice.
                for (String permission : permissions) {
                    if (Manifest.permission.WRITE_CALENDAR.equalsIgnoreCase(permission)) {
                        addEventDirect(activity, requestId, options, callback);
                        break;
                    }
                }
            }

            @Override
            public void onPermissionsDenied(int requestCode, int[] grantResults, String... permissions) {
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(requestId, "Permissions Denied"));
            }

            @Override
            public void onShowRequestPermissionRationale(int requestCode, boolean showRationale, String... permissions) {
                // Both the rationale and the error cases ask again for the same permissions with
                // the same request code, without answering the JS callback at this point.
                if (permissions != null && permissions.length > 0) {
                    PermissionsDispatcher.requestPermissions(activity, requestCode, permissions);
                }
            }

            @Override
            public void onPermissionsError(int requestCode, int[] grantResults, String exceptionComment, String... permissions) {
                if (permissions != null && permissions.length > 0) {
                    PermissionsDispatcher.requestPermissions(activity, requestCode, permissions);
                }
            }
        }, false, permissions);
    }

    /**
     * Shared final step of addEvent once permission is granted. The helper's JSON result is
     * converted to a map and passed as the second callback argument after the success map.
     */
    private void addEventDirect(final Activity activity, final String requestId, final ReadableMap options, final Callback callback) {
        EventParams eventParams = ReactNativeJson.convertToPOJO(options, EventParams.class);
        if (eventParams == null) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(requestId, "Parameters is illegal!"));
            return;
        }
        CalendarEventHelper helper = new CalendarEventHelper(activity);
        JSONObject result = helper.addEvent(eventParams.title, eventParams.description, eventParams.location, eventParams.startTime, eventParams.endTime,
                eventParams.allDay, eventParams.reminderMinutes);
        // The success map is sent regardless of the content of the helper's result, so any failure
        // detail lives only inside the converted JSON.
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(requestId), ReactNativeJson.convertJsonToMap(result));
    }

    /**
     * Uses the same permission flow as addEvent, ending in removeEventDirect instead.
     */
    @CRNPluginMethod("removeEvent")
    public void removeEvent(final Activity activity, final String requestId, final ReadableMap options, final Callback callback) {
        String[] permissions = new String[] {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
        if (activity instanceof CRNBaseActivity) {
            ((CRNBaseActivity) activity).setPermissionResultListener(new CRNBaseActivity.PermissionResultListener() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (Manifest.permission.WRITE_CALENDAR.equalsIgnoreCase(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            // 权限申请不通过
                            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(requestId, "Permissions Denied"));
                            return;
                        } else if (Manifest.permission.WRITE_CALENDAR.equalsIgnoreCase(permissions[i]) && grantResults[i] == 0) {
                            removeEventDirect(activity, requestId, options, callback);
                            return;
                        }
                    }
                }
            });
        }
        PermissionsDispatcher.checkPermissions(activity, 1, new PermissionListener() {
            @Override
            public void onPermissionsGranted(int requestCode, int[] grantResults, String... permissions) {
                for (String permission : permissions) {
                    if (Manifest.permission.WRITE_CALENDAR.equalsIgnoreCase(permission)) {
                        removeEventDirect(activity, requestId, options, callback);
                        break;
                    }
                }
            }

            @Override
            public void onPermissionsDenied(int requestCode, int[] grantResults, String... permissions) {
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(requestId, "Permissions Denied"));
            }

            @Override
            public void onShowRequestPermissionRationale(int requestCode, boolean showRationale, String... permissions) {
                if (permissions != null && permissions.length > 0) {
                    PermissionsDispatcher.requestPermissions(activity, requestCode, permissions);
                }
            }

            @Override
            public void onPermissionsError(int requestCode, int[] grantResults, String exceptionComment, String... permissions) {
                if (permissions != null && permissions.length > 0) {
                    PermissionsDispatcher.requestPermissions(activity, requestCode, permissions);
                }
            }
        }, false, permissions);
    }

    /**
     * Uses the same permission flow as addEvent, ending in isEventExistedDirect instead.
     */
    @CRNPluginMethod("isEventExist")
    public void isEventExist(final Activity activity, final String requestId, final ReadableMap options, final Callback callback) {
        String[] permissions = new String[] {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
        if (activity instanceof CRNBaseActivity) {
            ((CRNBaseActivity) activity).setPermissionResultListener(new CRNBaseActivity.PermissionResultListener() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (Manifest.permission.WRITE_CALENDAR.equalsIgnoreCase(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            // 权限申请不通过
                            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(requestId, "Permissions Denied"));
                            return;
                        } else if (Manifest.permission.WRITE_CALENDAR.equalsIgnoreCase(permissions[i]) && grantResults[i] == 0) {
                            isEventExistedDirect(activity, requestId, options, callback);
                            return;
                        }
                    }
                }
            });
        }
        PermissionsDispatcher.checkPermissions(activity, 1, new PermissionListener() {
            @Override
            public void onPermissionsGranted(int requestCode, int[] grantResults, String... permissions) {
                for (String permission : permissions) {
                    if (Manifest.permission.WRITE_CALENDAR.equalsIgnoreCase(permission)) {
                        isEventExistedDirect(activity, requestId, options, callback);
                        break;
                    }
                }
            }

            @Override
            public void onPermissionsDenied(int requestCode, int[] grantResults, String... permissions) {
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(requestId, "Permissions Denied"));
            }

            @Override
            public void onShowRequestPermissionRationale(int requestCode, boolean showRationale, String... permissions) {
                if (permissions != null && permissions.length > 0) {
                    PermissionsDispatcher.requestPermissions(activity, requestCode, permissions);
                }
            }

            @Override
            public void onPermissionsError(int requestCode, int[] grantResults, String exceptionComment, String... permissions) {
                if (permissions != null && permissions.length > 0) {
                    PermissionsDispatcher.requestPermissions(activity, requestCode, permissions);
                }
            }
        }, false, permissions);
    }

    private void removeEventDirect(final Activity activity, final String requestId, final ReadableMap options, final Callback callback) {
        EventParams eventParams = ReactNativeJson.convertToPOJO(options, EventParams.class);
        if (eventParams == null) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(requestId, "Parameters is illegal!"));
            return;
        }
        CalendarEventHelper helper = new CalendarEventHelper(activity);
        // Events are matched by title, start time and end time only; description, location and the
        // other fields are not passed.
        JSONObject result = helper.deleteEvent(eventParams.title, eventParams.startTime, eventParams.endTime);
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(requestId), ReactNativeJson.convertJsonToMap(result));
    }

    /**
     * Sends the existence check to JS as a map with one boolean, isExist, and also returns that
     * same value. A parse failure sends the failure map and returns false.
     */
    private boolean isEventExistedDirect(final Activity activity, final String requestId, final ReadableMap options, final Callback callback) {
        EventParams eventParams = ReactNativeJson.convertToPOJO(options, EventParams.class);
        if (eventParams == null) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(requestId, "Parameters is illegal!"));
            return false;
        }
        CalendarEventHelper helper = new CalendarEventHelper(activity);
        boolean isExist = helper.eventExists(eventParams.title, eventParams.startTime, eventParams.endTime);
        WritableMap map = new WritableNativeMap();
        map.putBoolean("isExist", isExist);
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(requestId), map);
        return isExist;
    }

    /**
     * Target of options parsing for showCalendar. The date fields are epoch milliseconds, since
     * they go through the same RNUtils.getCalendar call that also receives
     * System.currentTimeMillis. Each field is applied only when its key is present in the raw
     * options.
     */
    public static class CalendarParams implements Serializable {
        public boolean isOpenView;
        public long startDate;
        public long endDate;
        public long currentDate;
        public long selectedDate;
        public List<Long> selectedDates;
        public String leftTip;
        public String leftTips;
        public String leftLabel;
        public String rightTip;
        public String rightTips;
        public String rightLabel;
        public Configuration configuration;
        public Map<String, CalendarDayConfig> dayConfig;
        public Map<String, String> firstSubTitlesForDates;
        public Map<String, String> firstSubTitlesColorForDates;
    }

    /**
     * Parsed form of the configuration object. showCalendar applies a field only when its key is
     * present in the raw configuration map, so the field's default value alone never changes the
     * picker.
     */
    public static class Configuration implements Serializable {
        public String title;
        public String subTitle;
        public boolean isInland;
        public boolean showFestivalFilter;
        public boolean showToday;
        public boolean showHolidayInfo;
        public Map<String, String> dateColors;
        public String tipsMessage;
        public String selectType;
        public String colorType;
        public boolean chooseSameDay;
        public String tipsColorType;
        public boolean showDaysSubTitle;
        public String subTitleColorType;
        public boolean isGMT08;
        public Boolean useCNTimeZone;
    }

    /**
     * Value type of the dayConfig map, which is passed to the builder whole.
     */
    public static class CalendarDayConfig implements Serializable {
        public String title;
        public String subTitle;
        public boolean highligtTitle;
        public boolean disable;
    }

    /**
     * Shared input for adding, removing and checking events; removing and checking read only
     * title, startTime and endTime.
     */
    public static class EventParams {
        public String title;
        public String description;
        public String location;
        public long startTime;
        public long endTime;
        public boolean allDay;
        /**
         * Reminder minutes fall back to 10 when parsing leaves this field unset.
         */
        public int reminderMinutes = 10;
    }

    @Subscribe
    public void onCalendarChooseEvent(CRNSingleCanlendarFragment.SingleSelectEvent event) {
        Callback callback = calendarCallbacks.remove(event.modelId);
        if (callback != null) {
            WritableMap map = new WritableNativeMap();
            if (event.selectedDate == null) {
                map.putDouble("date", 0);
            } else {
                Calendar calendar = transCalendar(event.selectedDate, event.calendarModel);
                map.putDouble("date", calendar.getTimeInMillis());
            }
            CRNPluginManager.gotoCallback(callback, null, map);
        }
    }

    private Calendar transCalendar(Calendar selectedDate, CtripCalendarModel calendarModel) {
        // The model's GMT08 value is a Boolean, so the date is rebuilt only when it is explicitly
        // false; null or true returns the selected Calendar unchanged.
        if (calendarModel.isGMT08() != null && !calendarModel.isGMT08()) {
            // 时间临时转换成非GMT8的时间
            Calendar c = Calendar.getInstance();
            // Copies year, month and day into a Calendar in the device's default zone at
            // 00:00:00.000, so the returned millis mark local midnight of the chosen day rather
            // than its instant in the selected Calendar's zone.
            c.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DATE), 0, 0, 0);
            c.set(Calendar.MILLISECOND, 0);
            return c;
        }
        return selectedDate;
    }

    @Subscribe
    public void onCalendarChooseEvent(CRNIntervalCanlendarFragment.IntervalSelectEvent event) {
        Callback callback = calendarCallbacks.remove(event.modelId);
        if (callback != null) {
            WritableMap map = new WritableNativeMap();
            if (event.leftDate == null && event.rightDate == null) {
                map.putArray("date", null);
            } else {
                WritableArray array = new WritableNativeArray();
                if (event.leftDate == null) {
                    array.pushDouble(0);
                } else {
                    Calendar calendar = transCalendar(event.leftDate, event.calendarModel);
                    array.pushDouble(calendar.getTimeInMillis());
                }
                if (event.rightDate == null) {
                    array.pushDouble(0);
                } else {
                    Calendar calendar = transCalendar(event.rightDate, event.calendarModel);
                    array.pushDouble(calendar.getTimeInMillis());
                }
                map.putArray("date", array);
            }
            CRNPluginManager.gotoCallback(callback, null, map);
        }
    }
}
