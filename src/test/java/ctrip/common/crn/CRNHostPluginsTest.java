/*
 * Calls the host's plugins through CRNTestSupport.call, as a JS bridge call would reach them, and
 * checks what each one hands back. An answer's index 0 is the error, which is null on success, and
 * index 1 is the result, while status(0) reads the status map. setUp resumes the React context
 * with a plain Activity, so plugins that start activities or show dialogs have a current activity.
 * The calendar tests follow the started CalendarSelectActivity into its picker with
 * CalendarPickerTest's show helper and tap days with its tap helper.
 */
package ctrip.common.crn;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import com.google.gson.Gson;
import com.weltarex.bus.business.manager.UserManager;
import com.weltarex.bus.business.model.UserModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import ctrip.android.login.CtripLoginManager;
import ctrip.android.login.provider.LoginUserInfoViewModel;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNBaseFragment;
import ctrip.android.reactnative.CRNTestSupport;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.basebusiness.ui.calendar.CalendarSelectActivity;
import ctrip.basebusiness.ui.calendar.CalendarUtil;
import ctrip.basebusiness.ui.calendar.CtripCalendarViewBase;

import static ctrip.basebusiness.ui.calendar.CalendarPickerTest.show;
import static ctrip.basebusiness.ui.calendar.CalendarPickerTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host's Calendar, User and CountryCode plugins and the app's Common plugin, called as JS calls them. */
@RunWith(RobolectricTestRunner.class)
public class CRNHostPluginsTest {
    private ReactContext context;
    private Activity activity;

    @Before
    public void setUp() {
        CRNTestSupport.init();
        context = CRNTestSupport.reactContext();
        activity = Robolectric.setupActivity(Activity.class);
        context.onHostResume(activity);
    }

    private static Calendar day(int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field first, so the result is local midnight. The month argument is
        // 1-based and becomes Calendar's 0-based month; for example, day(3, 18) is 18 March 2030
        // at 00:00.
        c.clear();
        c.set(2030, month - 1, dayOfMonth);
        return c;
    }

    /** showCalendar's options for March to May 2030, from JS: dates as numbers. */
    private static WritableNativeMap calendarOptions(String selectType) {
        WritableNativeMap options = new WritableNativeMap();
        options.putDouble("startDate", day(3, 18).getTimeInMillis());
        options.putDouble("endDate", day(5, 31).getTimeInMillis());
        options.putDouble("currentDate", day(3, 1).getTimeInMillis());
        WritableNativeMap disabled = new WritableNativeMap();
        disabled.putBoolean("disable", true);
        WritableNativeMap dayConfig = new WritableNativeMap();
        // The key "20300320" disables 20 March. The single-day test taps that day to show that a
        // disabled day answers nothing.
        dayConfig.putMap("20300320", disabled);
        options.putMap("dayConfig", dayConfig);
        WritableNativeMap configuration = new WritableNativeMap();
        configuration.putString("title", "选择日期");
        configuration.putString("selectType", selectType);
        options.putMap("configuration", configuration);
        return options;
    }

    /** JS gets the picked day's time: the day counts, the picker keeps the clock's time of day. */
    private static void assertSameDay(Calendar expected, double millis) {
        Calendar answered = Calendar.getInstance();
        answered.setTimeInMillis((long) millis);
        // The answered date's text is the failure message, so a failure shows which day came back.
        assertTrue(answered.getTime().toString(), CalendarUtil.isSameDate(expected, answered));
    }

    private <T extends CtripCalendarViewBase> T openedPicker() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The plugin must have started CalendarSelectActivity. show then builds that intent into
        // the picker fragment of the caller's expected type.
        assertEquals(CalendarSelectActivity.class.getName(), intent.getComponent().getClassName());
        return show(intent);
    }

    @Test
    public void showCalendarAnswersTheTappedDaySkippingDisabledDays() {
        CRNTestSupport.Answers answers = CRNTestSupport.call(context, "Calendar", "showCalendar", calendarOptions("single"));
        CRNSingleCanlendarFragment picker = openedPicker();

        tap(picker, day(3, 20));
        // Tapping the disabled 20 March leaves the answers empty. The next tap, on 21 March,
        // answers exactly once with a null error.
        assertTrue(answers.isEmpty());
        tap(picker, day(3, 21));
        assertEquals(1, answers.size());
        assertNull(answers.get(0)[0]);
        assertSameDay(day(3, 21), ((ReadableMap) answers.get(0)[1]).getDouble("date"));
        assertTrue(picker.getActivity().isFinishing());
    }

    @Test
    public void showCalendarOfTypeDoubleAnswersBothEndsOfTheInterval() {
        CRNTestSupport.Answers answers = CRNTestSupport.call(context, "Calendar", "showCalendar", calendarOptions("double"));
        CRNIntervalCanlendarFragment picker = openedPicker();

        tap(picker, day(3, 19));
        assertTrue(answers.isEmpty());
        // The first tap only opens the interval. The second tap answers once, with both ends in a
        // date array.
        tap(picker, day(3, 25));
        assertEquals(1, answers.size());
        ReadableArray dates = ((ReadableMap) answers.get(0)[1]).getArray("date");
        assertSameDay(day(3, 19), (Double) dates.toArrayList().get(0));
        assertSameDay(day(3, 25), (Double) dates.toArrayList().get(1));
    }

    @Test
    public void showCalendarOutsideChinaTimeAnswersTheDayAtMidnight() {
        WritableNativeMap options = calendarOptions("single");
        ((WritableNativeMap) options.getMap("configuration")).putBoolean("useCNTimeZone", false);
        CRNTestSupport.Answers answers = CRNTestSupport.call(context, "Calendar", "showCalendar", options);
        tap(openedPicker(), day(3, 21));
        assertEquals(day(3, 21).getTimeInMillis(), (long) ((ReadableMap) answers.get(0)[1]).getDouble("date"));
    }

    @Test
    public void addEventWithUnreadableOptionsAnswersAFailureOnceCalendarAccessIsGranted() throws Exception {
        // addEvent is called with the opened CRN page's own React context, so the permission
        // result below can go through that page.
        CRNBaseActivity page = CRNTestSupport.openPage();
        WritableNativeMap options = new WritableNativeMap();
        options.putString("title", "Bus 12");
        options.putString("startTime", "tomorrow");
        CRNTestSupport.Answers answers = CRNTestSupport.call(CRNBaseFragment.getCRNBaseFragment(page)
                .getReactInstanceManager().getCurrentReactContext(), "Calendar", "addEvent", options);
        // Request code 1 with both calendar permissions granted, where 0 means granted. The
        // unreadable startTime "tomorrow" then makes the plugin answer status -1.
        page.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, new int[]{0, 0});
        assertEquals(-1, answers.status(0).getInt("status"));
    }

    @Test
    public void finishedLoginStoresTheUserInEitherKeyFormAndTellsTheApp() {
        WritableNativeMap icon = new WritableNativeMap();
        icon.putString("value", "https://img.example/a.png");
        icon.putInt("type", 2);
        WritableNativeArray icons = new WritableNativeArray();
        icons.pushMap(icon);
        WritableNativeMap userInfo = new WritableNativeMap();
        userInfo.putString("uid", "D1001");
        userInfo.putString("UserName", "王师傅");
        userInfo.putString("phone", "13800000000");
        userInfo.putInt("gender", 1);
        userInfo.putArray("icons", icons);
        WritableNativeMap params = new WritableNativeMap();
        params.putMap("userInfo", userInfo);

        // The user map mixes lower-case and capitalized keys, and each one is expected on the
        // stored login model.
        CRNTestSupport.Answers answers = CRNTestSupport.call(context, "User", "finishedLogin", params);

        assertEquals(0, answers.status(0).getInt("status"));
        assertEquals("finishedLogin", answers.status(0).getString("function"));
        LoginUserInfoViewModel user = CtripLoginManager.getUserModel();
        assertEquals("D1001", user.userID);
        assertEquals("王师傅", user.userName);
        assertEquals("13800000000", user.mobilephone);
        assertEquals(1, user.gender);
        assertEquals("https://img.example/a.png", user.userIconList.get(0).itemValue);
        assertEquals(2, user.userIconList.get(0).itemType);
        // The plugin also sends the login broadcast, recorded here as the activity's first
        // broadcast.
        assertEquals("ctrip.android.view.broadcast.action.login",
                shadowOf(activity).getBroadcastIntents().get(0).getAction());
    }


    @Test
    public void countryCodeFromACrnPageShowsThePickerAndAnswersJsWithTheEntryTapped() throws Exception {
        CRNBaseActivity page = CRNTestSupport.openPage();
        WritableNativeMap options = new WritableNativeMap();
        options.putDouble("countryCode", 852);
        options.putString("showName", "中国香港");
        options.putDouble("needSMS", 1);
        CRNTestSupport.Answers answers = CRNTestSupport.call(CRNBaseFragment.getCRNBaseFragment(page)
                .getReactInstanceManager().getCurrentReactContext(), "CountryCode", "selectCountryCode", options);

        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        ListView list = picker.getListView();
        // The passed code 852 preselects its entry, which is labelled with the show name, a space,
        // and "+852".
        assertEquals("中国香港 +852", list.getItemAtPosition(list.getCheckedItemPosition()));
        assertTrue(answers.isEmpty());
        // Tapping the entry at position 4 closes the picker and answers with that entry's code 1
        // and needSMS 0, not with the options that were passed in.
        shadowOf(list).performItemClick(4);
        assertFalse(picker.isShowing());
        ReadableMap answer = (ReadableMap) answers.get(0)[1];
        assertEquals(1, answer.getInt("countryCode"));
        assertEquals("美国", answer.getString("showName"));
        assertEquals(0, answer.getInt("needSMS"));
    }

    @Test
    public void loginOutClearsTheDriverAndOpensTheLoginScreen() {
        UserManager users = UserManager.getInstance(activity);
        // Gson builds a stored user whose data holds userId 7, so loginOut has a driver to clear.
        users.setUser(new Gson().fromJson("{\"data\":{\"userId\":7}}", UserModel.class));
        // invokeCallback is handed the Activity directly, with no React context, and returns true.
        // The driver's data is then null, the login screen is started, and the activity finishes.
        assertTrue(CRNPluginManager.get().invokeCallback(activity, "Common", "loginOut", null, null));
        assertNull(users.getUser().getData());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.weltarex.bus.business.activity.LoginActivity", started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
