/*
 * Calls CRN plugins the way JS does: CRNTestSupport.call goes into the CRNNativeCall module of a
 * React context built for each test, and the plugin's answers are read from the recorded callback
 * arguments, with a status map at index 0 and the result at index 1. Some answers, such as Storage
 * loads and ScreenShot captures, arrive later, so those tests await a non-empty Answers before
 * asserting. The last tests register EchoPlugin or WrongPlugin to pin down the manager's dispatch
 * rules: plugin names match regardless of case, a "*" method catches other functions, an exception
 * becomes status -1, and a method with other parameters is refused.
 */
package ctrip.android.reactnative;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;

import static ctrip.android.http.HttpTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The plugins, called through CRNNativeCall as JS calls them, and the dispatch rules. */
@RunWith(RobolectricTestRunner.class)
public class CRNPluginsTest {
    /**
     * Built fresh in setUp by CRNTestSupport.reactContext, with its bridge ready, so
     * callNativeMethod reaches CRNNativeCall.
     */
    private ReactContext context;
    private Activity activity;

    @Before
    public void setUp() {
        CRNTestSupport.init();
        context = CRNTestSupport.reactContext();
        activity = Robolectric.setupActivity(Activity.class);
        TextView text = new TextView(activity);
        text.setText("trip");
        activity.setContentView(text);
        // onHostResume makes this activity the context's current activity; the Echo test checks
        // that plugins are handed exactly this one.
        context.onHostResume(activity);
    }

    /**
     * Pairs alternate keys and values, so map("domain", "bus", "key", "line") gives {domain=bus,
     * key=line}; an odd count makes keyValues[i + 1] throw ArrayIndexOutOfBoundsException.
     */
    private static WritableNativeMap map(String... keyValues) {
        WritableNativeMap map = new WritableNativeMap();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.putString(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    public void storageSavesLoadsListsAndRemovesByDomain() throws Exception {
        // save is not awaited, yet the load below is expected to see status 0 in its status map
        // and the stored string K12 as its result.
        CRNTestSupport.call(context, "Storage", "save", map("domain", "bus", "key", "line", "value", "K12"));
        final CRNTestSupport.Answers loaded = CRNTestSupport.call(context, "Storage", "load", map("domain", "bus", "key", "line"));
        await(() -> !loaded.isEmpty());
        assertEquals(0, loaded.status(0).getInt("status"));
        assertEquals("K12", loaded.get(0)[1]);

        // getAllKeyValues nests the pairs under their domain, so the result reads as {bus: {line:
        // K12}}.
        final CRNTestSupport.Answers all = CRNTestSupport.call(context, "Storage", "getAllKeyValues", map("domain", "bus"));
        await(() -> !all.isEmpty());
        assertEquals("K12", ((ReadableMap) all.get(0)[1]).getMap("bus").getString("line"));

        // After remove, load still answers, but with an empty string as its result.
        CRNTestSupport.call(context, "Storage", "remove", map("domain", "bus", "key", "line"));
        final CRNTestSupport.Answers gone = CRNTestSupport.call(context, "Storage", "load", map("domain", "bus", "key", "line"));
        await(() -> !gone.isEmpty());
        assertEquals("", gone.get(0)[1]);
    }

    @Test
    public void deviceTellsWhichAppsAreInstalled() {
        WritableNativeArray list = new WritableNativeArray();
        list.pushString(RuntimeEnvironment.getApplication().getPackageName());
        list.pushString("com.example.absent");
        WritableNativeMap params = new WritableNativeMap();
        params.putArray("list", list);
        // The answer is read without await, so this call is expected to answer before it returns.
        CRNTestSupport.Answers answers = CRNTestSupport.call(context, "Device", "getAppsInstallStatus", params);
        // Each requested package name maps to a boolean: the test app's own package is installed
        // and com.example.absent is not.
        ReadableMap result = (ReadableMap) answers.get(0)[1];
        assertTrue(result.getBoolean(RuntimeEnvironment.getApplication().getPackageName()));
        assertFalse(result.getBoolean("com.example.absent"));
    }

    @Test
    public void screenShotAnswersTheImageAndItsFile() throws Exception {
        // An empty params map suffices; the answer carries the image data as a string and the path
        // of a written file, and both are expected to be non-empty.
        final CRNTestSupport.Answers answers = CRNTestSupport.call(context, "ScreenShot", "captureScreenShot", new WritableNativeMap());
        await(() -> !answers.isEmpty());
        ReadableMap result = (ReadableMap) answers.get(0)[1];
        assertTrue(result.getString("imageData").length() > 0);
        assertTrue(new File(result.getString("imagePath")).length() > 0);
    }

    @Test
    public void urlFunctionsWithoutImplementationFailLoudlyOnTheMainThread() {
        // idle() runs any work that the call posted to the main looper, so an exception thrown
        // there also lands inside assertThrows.
        RuntimeException thrown = org.junit.Assert.assertThrows(RuntimeException.class, () -> {
            CRNTestSupport.call(context, "URL", "openURL", map("url", "https://m.app.example"));
            shadowOf(Looper.getMainLooper()).idle();
        });
        assertEquals("CRNPlugin Empty Impl:openURL", thrown.getMessage());
    }

    /**
     * Registered under the name "Echo", with a catch-all method and a method that always throws.
     */
    public static class EchoPlugin implements CRNPlugin {
        public String getPluginName() {
            return "Echo";
        }

        /**
         * Answers a success map carrying the called function's name, then the activity the manager
         * passed in.
         */
        @CRNPluginMethod("*")
        public void any(Activity activity, String function, ReadableMap params, Callback callback) {
            callback.invoke(CRNPluginManager.buildSuccessMap(function), activity);
        }

        /**
         * Calling "fail" yields status -1 rather than an Echo answer, so a method whose name
         * matches exactly wins over "*".
         */
        @CRNPluginMethod("fail")
        public void fail(Activity activity, String function, ReadableMap params, Callback callback) {
            throw new IllegalStateException("broken");
        }
    }

    public static class WrongPlugin implements CRNPlugin {
        public String getPluginName() {
            return "Wrong";
        }

        /**
         * These parameters lack the function name and the Callback that Echo's methods take, so
         * registering this plugin throws IllegalArgumentException.
         */
        @CRNPluginMethod("open")
        public void open(Activity activity, ReadableMap params) {
        }
    }

    @Test
    public void dispatchFallsBackToTheStarMethodIgnoringCase() {
        CRNPluginManager.get().registFunctions(Collections.<CRNPlugin>singletonList(new EchoPlugin()));
        // "ECHO" reaches the plugin named Echo despite the case, and "whatever" has no method of
        // its own, so the "*" method answers.
        CRNTestSupport.Answers answers = CRNTestSupport.call(context, "ECHO", "whatever", new WritableNativeMap());
        assertEquals("whatever", answers.status(0).getString("function"));
        assertEquals(activity, answers.get(0)[1]);
        // For an unknown plugin no callback is invoked at all, so Answers stays empty instead of
        // holding an error status.
        assertTrue(CRNTestSupport.call(context, "NoSuchPlugin", "x", new WritableNativeMap()).isEmpty());
    }

    @Test
    public void aFailingPluginAnswersStatusMinusOne() {
        CRNPluginManager.get().registFunctions(Collections.<CRNPlugin>singletonList(new EchoPlugin()));
        CRNTestSupport.Answers answers = CRNTestSupport.call(context, "Echo", "fail", new WritableNativeMap());
        // The IllegalStateException thrown by fail comes back through the same callback as status
        // -1 with an errorDesc that begins "callFunction error".
        assertEquals(-1, answers.status(0).getInt("status"));
        assertTrue(answers.status(0).getString("errorDesc").startsWith("callFunction error"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aMethodWithOtherParametersIsRefused() {
        // The plugin is refused at registration, before any call is made.
        CRNPluginManager.get().registFunctions(Collections.<CRNPlugin>singletonList(new WrongPlugin()));
    }
}
