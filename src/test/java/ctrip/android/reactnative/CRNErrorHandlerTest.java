/*
 * setUp starts the loopback collector, opens CRNBaseActivity on an empty bundle file and fetches
 * the page's ReactInstanceManager, whose CRNInstanceInfo holds the error counts. The test first
 * logs a common-load success, a plain error and a fatal JS error through FLog, idles the main
 * looper and waits for the trace and metrics. It then raises the native count so that a second JS
 * error is counted without a trace. Finally it makes the UI manager fail, so the native count
 * rises and the page-error metric follows.
 */
package ctrip.android.reactnative;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ctrip.ubt.mobile.UbtTestSupport;
import com.ctrip.ubt.protobuf.MapFieldEntry;
import com.ctrip.ubt.protobuf.UserMetric;
import com.ctrip.ubt.protobuf.UserTrace;
import com.facebook.common.logging.FLog;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.WritableNativeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import ctrip.android.pkg.util.PackageUtil;
import replacement.UbtCollector;

import static com.ctrip.ubt.mobile.UbtTestSupport.await;
import static com.ctrip.ubt.mobile.UbtTestSupport.metrics;
import static com.ctrip.ubt.mobile.UbtTestSupport.traces;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A native module's exception and a JS error logged through FLog reach CRNErrorHandler, are
 * counted on the page's instance and reported through UBT to the loopback collector.
 */
@RunWith(RobolectricTestRunner.class)
public class CRNErrorHandlerTest {
    private UbtCollector collector;
    private CRNBaseActivity activity;
    private ReactInstanceManager instance;

    @Before
    public void setUp() throws Exception {
        CRNTestSupport.init();
        collector = UbtTestSupport.start();
        // An empty file at the path the CRNURL names is enough for the activity to open the page.
        File bundle = new File(PackageUtil.webappWorkDir, "rn_cyx/index.android.js");
        bundle.getParentFile().mkdirs();
        bundle.createNewFile();
        // The rn_cyx segment of this path is the productName the reports carry.
        Intent intent = new Intent().putExtra("ComponentName", new CRNURL("/rn_cyx/index.android.js?CRNModuleName=cyxrn&CRNType=1"));
        activity = Robolectric.buildActivity(CRNBaseActivity.class, intent).setup().get();
        CRNTestSupport.currentActivity = activity;
        instance = CRNBaseFragment.getCRNBaseFragment(activity).getReactInstanceManager();
    }

    /**
     * Flattens entries into a map; on a repeated key the later value wins.
     */
    private static Map<String, String> tags(List<MapFieldEntry> entries) {
        Map<String, String> tags = new HashMap<>();
        for (MapFieldEntry entry : entries) {
            tags.put(entry.key, entry.value);
        }
        return tags;
    }

    /**
     * Returns the first metric with this name, or null, so await can poll until it arrives.
     */
    private UserMetric metric(String name) {
        for (UserMetric metric : metrics(collector)) {
            if (name.equals(metric.metric_name)) {
                return metric;
            }
        }
        return null;
    }

    // One method: the agent keeps the collector's address it first read.
    @Test
    public void jsErrorsAndNativeExceptionsAreCountedAndReportedUntilTheInstanceHasFailedTooOften() throws Exception {
        // This verbose line is what later makes loadCommonSuc "true".
        FLog.v("ReactNative", "___load_android_common___suc");
        // Not counted: after all three logs the count below is 1.
        FLog.e("ReactNative", "a warning only");
        // The text before CRN_JS_ERROR_STACK becomes the trace's message, "TypeError: undefined is
        // not an object".
        FLog.e("CRN_FATAL_ERROR", "TypeError: undefined is not an objectCRN_JS_ERROR_STACKat render (index.android.js:12:3)");
        // Idling runs anything posted to the main looper before the count is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, instance.getCRNInstanceInfo().countLogFatalError);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return traces(collector).size() == 1 && metric("o_crn_load_script_finished") != null
                        && metric("o_crn_soft_error") != null;
            }
        });
        UserTrace trace = traces(collector).get(0);
        assertEquals("o_crn_js_exception", trace.trace_code);
        Map<String, String> extras = tags(trace.extra_data);
        assertEquals("TypeError: undefined is not an object", extras.get("message"));
        assertEquals("log-fatal-error", extras.get("errorFrom"));
        assertEquals("rn_cyx", extras.get("productName"));
        assertEquals("true", tags(metric("o_crn_load_script_finished").tags).get("loadCommonSuc"));

        // past three native errors the instance's errors are no longer reported
        instance.getCRNInstanceInfo().countNativeFatalError = 4;
        // Still counted, taking countLogFatalError to 2, but no second trace is sent.
        FLog.e("CRN_JS_ERROR_DETAIL", "ReferenceError: x is not defined");
        // A fixed wait, since the absence of a trace cannot be polled for.
        Thread.sleep(1500);
        assertEquals(2, instance.getCRNInstanceInfo().countLogFatalError);
        assertEquals(1, traces(collector).size());

        // JS asks the UI manager to update a view that is gone
        CatalystInstance catalyst = instance.getCurrentReactContext().getCatalystInstance();
        WritableNativeMap props = new WritableNativeMap();
        props.putString("mode", "date");
        // View tag 99 was never created, so the update fails inside the UI manager.
        catalyst.callNativeMethod("UIManager", "updateView", 99, "DatePickerAndroid", props);
        shadowOf(Looper.getMainLooper()).idle();

        // That failure takes the count from 4 to 5, and the page shows its load-failed view.
        assertEquals(5, instance.getCRNInstanceInfo().countNativeFatalError);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.crn_load_failed).getVisibility());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return metric("o_crn_page_error") != null;
            }
        });
        Map<String, String> tags = tags(metric("o_crn_page_error").tags);
        assertEquals("native-fatal-error", tags.get("errorType"));
        assertTrue(tags.get("message").contains("UIManagerModule.updateView"));
        assertEquals("rn_cyx", tags.get("productName"));
    }
}
