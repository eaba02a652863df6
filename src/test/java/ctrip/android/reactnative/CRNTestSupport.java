/*
 * Shared setup for the CRN tests. init sets the context, UI and router configs into CRNConfig and
 * then registers the core plugins. reactContext builds a React context with CRN's packages,
 * openPage creates an empty bundle and opens a page of it, and call invokes a plugin through the
 * CRNNativeCall native module, collecting the callback arguments in an Answers list. Tests call
 * init in their setUp before using the other helpers, whose configs supply the application,
 * layouts, texts and host plugins. The static fields connect the configs to the tests:
 * currentActivity feeds getCurrentActivity, and errorsShown records each onShowError.
 */
package ctrip.android.reactnative;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManager;
import com.weltarex.bus.business.framework.crn.CRNDevicePlugin;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.reactnative.manager.CRNInstanceCacheManager;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.packages.CRNChannelEnv;
import ctrip.android.reactnative.plugins.CRNLoadingPlugin;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.common.crn.CRNCalendarPlugin;
import ctrip.common.crn.CRNURLPlugin;
import ctrip.common.crn.CRNUserPlugin;
import ctrip.common.crn.view.picker.DateTimePickerManager;
import ctrip.foundation.FoundationContextHolder;

/**
 * Sets CRN up as AppInitializer.initCRN does (its configs, then the core and host plugins), and
 * calls plugins through the CRNNativeCall module as JS does.
 */
public class CRNTestSupport {
    /**
     * Returned as it is by the context config's getCurrentActivity; it stays null until a test
     * assigns it.
     */
    public static Activity currentActivity;
    /**
     * Each onShowError appends String.valueOf of its context, so a test can count how many times
     * an error was shown by the list's size.
     */
    public static final List<String> errorsShown = new ArrayList<>();

    public static void init() {
        final Application app = RuntimeEnvironment.getApplication();
        // The foundation holder gets the same Robolectric application that the CRN context config
        // returns below.
        FoundationContextHolder.setContext(app);
        FoundationContextHolder.setApplication(app);
        CRNConfig.init(new CRNConfig.CRNContextConfig() {
            public Application getApplication() { return app; }
            public String getSubEnv() { return ""; }
            public List<NativeModule> getExtNativeModules(ReactApplicationContext c) { return Collections.emptyList(); }
            public List<ViewManager> getExtViewManagers(ReactApplicationContext c) {
                // The date-time picker is the only extra view manager; the extra native modules
                // and React packages are empty lists.
                return Arrays.<ViewManager>asList(new DateTimePickerManager());
            }
            public List<CRNPlugin> getExtCRNPlugins() {
                // Host plugins that CRN gets besides the core ones passed to registCorePulgins at
                // the end of init.
                return Arrays.<CRNPlugin>asList(new CRNCalendarPlugin(), new CRNURLPlugin(), new CRNUserPlugin(), new CRNDevicePlugin());
            }
            public List<ReactPackage> getExtReactPackages() { return Collections.emptyList(); }
            public String renderABType() { return null; }
            public CRNInstanceCacheManager.ReuseInstanceConfig getReuseInstanceConfig() { return null; }
            public boolean needClearViewsWhenDestory() { return false; }
            public boolean syncLoadScript() { return false; }
            public boolean needHookResource() { return false; }
            public CRNActivityShadow getCRNActivityShadow() { return null; }
            public Activity getCurrentActivity() { return currentActivity; }
            public boolean hasResumedActivity() { return false; }
            public Map<String, String> getDeviceInfo() { return null; }
            public CRNChannelEnv.ChannelInfo getChannelInfo() { return new CRNChannelEnv.ChannelInfo(); }
            public void logMarketPagePerformance(String p, String b, Map<String, String> m) { }
            public boolean ignoreSoLibLoadFailed() { return false; }
        }, new CRNConfig.CRNUIConfig() {
            public int getCRNFragmentLayoutResId() { return R.layout.fragment_layout; }
            public int getCRNActivityLayoutResId() { return R.layout.rn_common_layout; }
            public int getCRNLoadingViewResId() { return R.layout.loading_view_layout; }
            public void hideMaskView(Activity a, String t, ReadableMap m, Callback c) { }
            public void onShowError(Context context) { errorsShown.add(String.valueOf(context)); }
            public void showMaskView(Activity a, CRNLoadingPlugin.ProgressParams p, CRNLoadingPlugin.OnMaskBackCallback c) { }
            public void clearMaskAndDialogs(Activity a) { }
            public void showIconicLoadingV2(Activity a, CRNLoadingPlugin.ProgressParams p, CRNLoadingPlugin.OnMaskBackCallback c) { }
            public void hideIconicLoadingV2(Activity a, String t, ReadableMap m, Callback c) { }
            public void showIconView(Activity a, String t, ReadableMap m, Callback c) { }
            public void hideIconView(Activity a, String t, ReadableMap m, Callback c) { }
            public String getToastPermissionMsg() { return ""; }
            public String getLoadingText() { return "正在加载中"; }
            // The page test compares the load-failed view's text with this string.
            public String getLoadingFailedText() { return "加载失败"; }
            public String getRetryText() { return "重试"; }
        }, new CRNConfig.CRNRouterConfig() {
            // openUrl answers false for any URL, and the page manager ignores every callback it
            // gets.
            public boolean openUrl(Context c, String u, String s) { return false; }
            public IPageManager getPageManager() {
                return new IPageManager() {
                    public void popPageWithCallback(Activity a, String id, JSONObject d) { }
                    public void addCRNPageCallback(String id, String cb) { }
                    public void removePageCallback(String id) { }
                };
            }
            public void gotoHome(Activity a) { }
            public void logCRNPage(String e) { }
            public void handleCRNProfile(Activity a) { }
        });
        // Registers CRNProvider's core plugins with the shared manager once the configs are set.
        CRNPluginManager.get().registCorePulgins(CRNProvider.providePlugins());
    }

    /** A React instance with CRN's packages, its bridge built. */
    public static ReactContext reactContext() {
        // Builds a new manager each time and creates its context directly, so each caller gets its
        // own context, tied to no page.
        return new ReactInstanceManager(RuntimeEnvironment.getApplication(), null,
                CRNProvider.provideReactPackages(), null).createReactContext();
    }

    /** A CRN page of the installed bundle rn_cyx, opened as the app opens a CRNURL. */
    public static CRNBaseActivity openPage() throws Exception {
        // The same bundle path as in CRNPagesTest; the URL has no reuseInstance parameter.
        File bundle = new File(PackageUtil.webappWorkDir, "rn_cyx/index.android.js");
        bundle.getParentFile().mkdirs();
        bundle.createNewFile();
        Intent intent = new Intent().putExtra("ComponentName", new CRNURL("/rn_cyx/index.android.js?CRNModuleName=cyxrn&CRNType=1"));
        return Robolectric.buildActivity(CRNBaseActivity.class, intent).setup().get();
    }

    /** The arguments of each callback call. */
    public static class Answers extends ArrayList<Object[]> implements Callback {
        /**
         * Adds one entry per callback invocation, holding the argument array as passed, so a
         * plugin that answers twice leaves two entries.
         */
        public void invoke(Object... args) {
            add(args);
        }

        /**
         * Casts the first argument of the i-th answer, where plugins put their status map with
         * keys such as status, errorDesc and function.
         */
        public ReadableMap status(int i) {
            return (ReadableMap) get(i)[0];
        }
    }

    /** CRNNativeCall.callNativeWithCallback, as JS calls it. */
    public static Answers call(ReactContext context, String plugin, String function, ReadableMap params) {
        Answers answers = new Answers();
        // This returns when the bridge call does; plugins that answer later fill answers
        // afterwards, which is why callers await isEmpty turning false.
        context.getCatalystInstance().callNativeMethod("CRNNativeCall", "callNativeWithCallback", plugin, function, params, answers);
        return answers;
    }
}
