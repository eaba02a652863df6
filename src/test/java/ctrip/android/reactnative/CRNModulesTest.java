/*
 * Builds a React context from CRN's packages through CRNTestSupport and checks three constants
 * modules and the date picker views. setUp also initialises FoundationLibConfig, whose app id and
 * version the Application module reports. The picker tests create the view through the UI manager
 * or directly, and turn one wheel a step. They then fire the wheel's listener by reflection and
 * read the resulting date from the emitted event or from the picker.
 */
package ctrip.android.reactnative;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.UIManagerModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;

import ctrip.android.basebusiness.ui.wheel.WheelPickerView;
import ctrip.common.crn.view.picker.DateTimePicker;
import ctrip.foundation.BaseInfoProvider;
import ctrip.foundation.FoundationLibConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The constants modules and the date picker view, in an instance built from CRN's packages. */
@RunWith(RobolectricTestRunner.class)
public class CRNModulesTest {
    private ReactContext context;

    @Before
    public void setUp() {
        CRNTestSupport.init();
        // "5133" and "1.0.1" here are the appId and version asserted below.
        FoundationLibConfig.init(RuntimeEnvironment.getApplication(), "5133", "com.weltarex.bus.business", "1.0.1",
                "100.001", "32", "bus", "8892", new BaseInfoProvider() {
                    public String getUserId() { return ""; }
                    public String getUserSAuth() { return ""; }
                    public String getUserAuth() { return ""; }
                    public String getLocale() { return null; }
                    public String getDeviceId() { return null; }
                    public String getClientID() { return "12345678901234567890"; }
                    public String getPushToken() { return null; }
                    public String getFcmPushToken() { return null; }
                });
        context = CRNTestSupport.reactContext();
    }

    /**
     * Reads getConstants from the named native module; a module of another type fails the cast.
     */
    private Map<String, Object> constants(String module) {
        return ((ReactContextBaseJavaModule) context.getCatalystInstance().getNativeModule(module)).getConstants();
    }

    @Test
    public void applicationDeviceAndResourceConstants() {
        Map<String, Object> application = constants("Application");
        assertEquals("5133", application.get("appId"));
        assertEquals("1.0.1", application.get("version"));
        assertTrue(((String) application.get("webappPath")).endsWith("webapp_work"));
        Map<String, Object> device = constants("Device");
        assertEquals("Android_35", device.get("osVersion"));
        // The module reports the width in pixels taken from the app's display metrics.
        assertEquals(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels, device.get("screenWidth"));
        Map<?, ?> back = (Map<?, ?>) ((Map<?, ?>) constants("NativeResource").get("images")).get("icon_back");
        assertEquals("common_btn_back_arrow", back.get("uri"));
    }

    @Test
    public void datePickerTakesItsPropsAndSendsOnDateChange() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The context is resumed with a real activity before the view is created.
        context.onHostResume(activity);
        Calendar date = Calendar.getInstance();
        date.set(2020, Calendar.MARCH, 15, 8, 30, 0);
        WritableNativeMap props = new WritableNativeMap();
        props.putString("mode", "date");
        // The date reaches the view as epoch milliseconds inside a string.
        props.putString("date", String.valueOf(date.getTimeInMillis()));
        UIManagerModule uiManager = context.getNativeModule(UIManagerModule.class);
        // View tag 7 under root tag 1; tag 7 is later used to resolve the view and to match the
        // event.
        context.getCatalystInstance().callNativeMethod("UIManager", "createView", 7, "DatePickerAndroid", 1, props);
        // Idling the main looper runs the queued UI operations so that the view exists.
        shadowOf(Looper.getMainLooper()).idle();
        View picker = uiManager.getUIImplementation().getUIViewOperationQueue().getNativeViewHierarchyManager().resolveView(7);
        activity.setContentView(picker);
        WheelPickerView year = (WheelPickerView) picker.findViewById(R.id.year);
        // Non-digits are stripped from the wheel's label, so only the year number is compared.
        assertEquals("2020", String.valueOf(year.getAdapter().getItem(year.getCurrentItem())).replaceAll("\\D", ""));

        // the user turns the year wheel one step on
        year.setCurrentItem(year.getCurrentItem() + 1);
        // After setCurrentItem, the private listener is called by hand, and that call is what
        // sends the change.
        Field listener = WheelPickerView.class.getDeclaredField("onItemSelectedListener");
        listener.setAccessible(true);
        ((WheelPickerView.OnItemSelectedListener) listener.get(year)).onItemSelected(year, year.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idle();

        // The last call to JS carries receiveEvent, view tag 7, the event name onDateChange and a
        // payload with the timestamp.
        Object[] event = context.getCatalystInstance().jsCalls.get(context.getCatalystInstance().jsCalls.size() - 1);
        assertEquals("receiveEvent", event[1]);
        assertEquals(7, event[2]);
        assertEquals("onDateChange", event[3]);
        Calendar picked = Calendar.getInstance();
        picked.setTimeInMillis((long) ((ReadableMap) event[4]).getDouble("timestamp"));
        // Year 2020 stepped on by one gives 2021; the month stays as it was.
        assertEquals(2021, picked.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, picked.get(Calendar.MONTH));
    }

    @Test
    public void dateTimePickerWithDefaultBoundsStepsFromTheGivenDay() throws Exception {
        Calendar date = Calendar.getInstance();
        date.set(2030, Calendar.MARCH, 21, 8, 30, 0);
        // No bounds are given, so the picker's defaults apply.
        DateTimePicker picker = new DateTimePicker(Robolectric.setupActivity(Activity.class)).setCurrentDate(date.getTimeInMillis());
        picker.show();
        WheelPickerView week = (WheelPickerView) picker.findViewById(R.id.date_week);
        // One step on the week wheel moves the selected day on by one, from the 21st to the 22nd.
        week.setCurrentItem(week.getCurrentItem() + 1);
        Field listener = WheelPickerView.class.getDeclaredField("onItemSelectedListener");
        listener.setAccessible(true);
        ((WheelPickerView.OnItemSelectedListener) listener.get(week)).onItemSelected(week, week.getCurrentItem());
        Calendar picked = Calendar.getInstance();
        picked.setTimeInMillis(picker.getSelectDate());
        // Calendar months count from 0, hence the +1 in the string.
        assertEquals("2030-3-22", picked.get(Calendar.YEAR) + "-" + (picked.get(Calendar.MONTH) + 1) + "-" + picked.get(Calendar.DAY_OF_MONTH));
    }
}
