/*
 * Collects React Native errors from three sources and decides how to surface them: native module
 * exceptions, JS fatal and soft error reports, and error or verbose FLog lines with known titles
 * or markers. `isProductEnv` chooses the mode. In product mode errors are counted per instance in
 * `CRNInstanceInfo`, reported as metrics and through `UBTMobileAgent`, and native fatals are
 * passed to the fragment's `invokeError`. Otherwise they appear in a red box dialog or logcat. The
 * current instance is always found through the current activity's `CRNBaseFragment`, and
 * `logError` stops reporting for an instance once its JS or native fatal count passes 3.
 */
package ctrip.android.reactnative.handler;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.devsupport.JSException;
import com.facebook.react.devsupport.StackTraceHelper;
import com.facebook.react.devsupport.interfaces.StackFrame;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.reactnative.CRNBaseFragment;
import ctrip.android.reactnative.CRNConfig;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.tools.CRNDebugTool;
import ctrip.android.reactnative.utils.CRNLogUtil;
import ctrip.crn.error.CRNErrorReportListener;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CRNErrorHandler
{
    /**
     * In product mode the fragment lookup and `invokeError` run on the UI thread. If the current
     * activity has no `CRNBaseFragment`, the exception is neither counted nor reported.
     */
    private static NativeModuleCallExceptionHandler mNativeExceptionHandler = new NativeModuleCallExceptionHandler() {
        @Override
        public void handleException(Exception e)
        {
            if (e instanceof Exception) {
                if (CRNErrorHandler.isProductEnv()) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            Activity activity = CRNConfig.getContextConfig().getCurrentActivity();
                            CRNBaseFragment fragment = CRNBaseFragment.getCRNBaseFragment(activity);
                            if (fragment != null) {
                                ReactInstanceManager reactInstanceManager = CRNErrorHandler.getCurrentReactInstanceManager(fragment);
                                if (reactInstanceManager != null && reactInstanceManager.getCRNInstanceInfo() != null) {
                                    // This counter is read by `logError`, where a value above 3
                                    // stops further reports for the instance.
                                    reactInstanceManager.getCRNInstanceInfo().countNativeFatalError++;
                                }
                                // Builds the message, then each Java stack frame after a blank
                                // line, then the JS stack for a `JSException`. A null message is
                                // appended as the text `"null"`.
                                StringBuilder sb = new StringBuilder().append(e.getMessage());
                                StackTraceElement[] stacks = e.getStackTrace();
                                for (StackTraceElement stack : stacks) {
                                    sb.append("\n\n").append(stack.toString());
                                }
                                if (e instanceof JSException) {
                                    sb.append("\n\n").append(((JSException)e).getStack());
                                }
                                fragment.invokeError(sb.toString(), "native-fatal-error", true);
                            }
                        }
                    });


                } else {
                    CRNDebugTool.showRedBoxDialog(e);
                }
            }
        }
    };

    private static CRNErrorReportListener errorReportListener = new CRNErrorReportListener() {
        @Override
        public void reportFatalException(ReactInstanceManager reactInstanceManager, String title, ReadableArray details, int errorCookie)
        {
            // The error is counted and reported first; the bundle cleanup below only runs for the
            // unknown-module case.
            handleReportError(reactInstanceManager, title, details, true);
            // 业务模块找不到时，删除该产品的bundle目录并上报
            if (title != null && title.startsWith("Requiring unknown module")
                    && reactInstanceManager.getCRNInstanceInfo() != null
                    && !TextUtils.isEmpty(reactInstanceManager.getCRNInstanceInfo().inUseProductName)) {
                // The product's bundle folder is the work path plus `"/"` plus the product name,
                // so product `"rn_demo"` removes `<workPath>/rn_demo`. The deletion is then logged
                // and reported as a metric with the product name and package id as tags.
                String moduleFolder = CRNURL.getRNBundleWorkPath()
                                + "/" + reactInstanceManager.getCRNInstanceInfo().inUseProductName;

                FileUtil.delDir(moduleFolder);
                LogUtil.e("CRNCheck", title + ", for " + reactInstanceManager.getCRNInstanceInfo().inUseProductName);
                Map<String,String> tags = new HashMap<>();
                tags.put("inUseProductName", reactInstanceManager.getCRNInstanceInfo().inUseProductName);
                tags.put("inUseProductId", reactInstanceManager.getCRNInstanceInfo().inUseProductPkgId);
                LogUtil.logMetrics("o_crn_check_bu_not_found", 0, tags);
            }
        }

        @Override
        public void reportSoftException(ReactInstanceManager reactInstanceManager, String title, ReadableArray details, int errorCookie)
        {
            // Passes false, so soft errors are not counted in countJSFatalError and are
            // logged as 0-js-soft-error.
            handleReportError(reactInstanceManager, title, details, false);
        }

        @Override
        public void updateExceptionMessage(ReactInstanceManager reactInstanceManager, String title, ReadableArray details, int errorCookie)
        {
            // Updates are only written to logcat: the title, followed by the JSON text of
            // `details` when present.
            String msg = title + ((details != null) ? JSON.toJSONString(details) : "");
            Log.e("UpdateException", msg);
        }

        private void handleReportError(final ReactInstanceManager reactInstanceManager, String title,
                                       ReadableArray details, boolean showRedBox)
        {
            // Only fatal reports (`showRedBox` is `true`) raise `countJSFatalError`; soft reports
            // never count toward the cap in `logError`.
            if (showRedBox && reactInstanceManager != null && reactInstanceManager.getCRNInstanceInfo() != null) {
                reactInstanceManager.getCRNInstanceInfo().countJSFatalError++;
            }

            if (isProductEnv()) {
                // A null or unconvertible `details` becomes an empty list, so `logRNErrorMessage`
                // simply omits the stack.
                ArrayList stackTraceList = ReactNativeJson.toArrayList(details);
                if (stackTraceList == null) {
                    stackTraceList = new ArrayList();
                }
                String productName = productNameFromCRNJSCallStack(details);
                if (showRedBox) {
                    CRNErrorHandler.logRNErrorMessage(reactInstanceManager, title, stackTraceList, "js-fatal-error", productName);
                } else {
                    CRNErrorHandler.logRNErrorMessage(reactInstanceManager, title, stackTraceList, "0-js-soft-error", productName);
                }
            } else {
                // Outside product mode nothing is reported; the JS frames are converted and shown
                // in a red box with the title as the message.
                CRNDebugTool.showRedBoxDialog(new RuntimeException(title),
                        StackTraceHelper.convertJsStackTrace(details), true);
            }
        }

    };


    public static NativeModuleCallExceptionHandler getNativeExceptionHandler()
    {
        return mNativeExceptionHandler;
    }

    public static CRNErrorReportListener getErrorReportListener()
    {
        return errorReportListener;
    }

    /**
     * Scans frames in order and returns the product of the first `file` entry that maps to
     * something other than `rn_common`, compared case-insensitively. For example, frames from
     * `rn_common` then from `rn_demo` give `"rn_demo"`; null details or no such frame give
     * `"rn_common"`.
     */
    private static String productNameFromCRNJSCallStack(ReadableArray details)
    {
        String commonProdctName = "rn_common";
        if (details == null) {
            return commonProdctName;
        }
        for (int i = 0; i < details.size(); i++) {
            ReadableMap step = details.getMap(i);

            String ruleId = step.getString("file");
            if (ruleId != null) {
                String productName = CRNURL.getProductName(ruleId);
                if (productName != null && !commonProdctName.equalsIgnoreCase(productName)) {
                    return productName;
                }
            }
        }

        return commonProdctName;
    }

    public static void handleFBLogVerbose(String log)
    {
        if (TextUtils.isEmpty(log)) {
            return;
        }
        final boolean commonInfoLoadResult;
        int commonLoad = 0;
        // Only lines holding the success or failure marker are handled, giving `commonLoad` 1 or
        // -1; any other line leaves it 0 and returns. The result is kept in a final local so the
        // posted runnable can capture it.
        if (log.contains("___load_android_common___suc")) {
            commonInfoLoadResult = true;
            commonLoad = 1;
        } else if (log.contains("___load_android_common___fail")) {
            commonInfoLoadResult = false;
            commonLoad = -1;
        } else {
            commonInfoLoadResult = false;
        }
        if (commonLoad == 0) {
            return;
        }
        // Deferred through `ThreadUtils.post`. The metric is dropped if no current instance with
        // instance info exists when the runnable runs.
        ThreadUtils.post(new Runnable() {
            @Override
            public void run()
            {
                ReactInstanceManager reactInstanceManager = getCurrentReactInstanceManager(null);
                if (reactInstanceManager != null && reactInstanceManager.getCRNInstanceInfo() != null) {
                    HashMap<String, Object> extras = new HashMap<>();
                    extras.put("loadCommonSuc", commonInfoLoadResult);
                    CRNLogUtil.logCRNMetrics(reactInstanceManager, null, "o_crn_load_script_finished", 1, extras);
                }
            }
        });
    }

    public static void handleFBLogError(String title, String log)
    {
        if (TextUtils.isEmpty(title) ||TextUtils.isEmpty(log)) {
            return;
        }
        // `CRN_FATAL_ERROR` maps to 1 (native) and `CRN_JS_ERROR_DETAIL` maps to 2 (JS); any other
        // title is ignored.
        int errorHandleCode = 0;
        if ("CRN_FATAL_ERROR".equalsIgnoreCase(title)) {
            errorHandleCode = 1;
        } else if ("CRN_JS_ERROR_DETAIL".equalsIgnoreCase(title)) {
            errorHandleCode = 2;
        }
        if (errorHandleCode <= 0) {
            return;
        }
        String extraMessage = "";
        // Outside product mode a readable prefix, native or JS depending on the code, is added
        // before the log text for the red box.
        if (!isProductEnv()) {
            if (errorHandleCode == 1) {
                extraMessage = "Native代码报错，无法继续执行，请记录相应操作和APP环境\n\n";
            } else {
                extraMessage = "JS代码执行报错，无法被JS运行环境Catch，请记录相应操作和APP环境\n\n";
            }

        }
        String message = extraMessage + log;
        Exception exception;
        StackFrame[] stackFrames = null;
        // Text before the marker becomes the exception message and text after it is parsed as JS
        // frames. For example, `"msgCRN_JS_ERROR_STACKframes"` splits into `"msg"` and `"frames"`.
        // Because `split` drops trailing empty strings, `"msgCRN_JS_ERROR_STACK"` yields one item,
        // so the marker is just removed and no frames are parsed.
        if (message.contains("CRN_JS_ERROR_STACK")) {
            String[] items = message.split("CRN_JS_ERROR_STACK");
            if (items.length >= 2 && !TextUtils.isEmpty(items[0])) {
                exception = new Exception(items[0]);
                stackFrames = StackTraceHelper.convertJsStackTrace(items[1]);
            } else {
                exception = new Exception(message.replace("CRN_JS_ERROR_STACK", ""));
            }
        } else {
            exception = new Exception(message);
        }

        // Product mode never uses `stackFrames`. Lines starting with `NativeViewHierarchyManager`
        // are only logged to logcat; the rest raise `countLogFatalError` and are reported as
        // `log-fatal-error` with no stack or product name.
        if (isProductEnv()) {
            ReactInstanceManager reactInstanceManager = getCurrentReactInstanceManager(null);
            if (log.startsWith("NativeViewHierarchyManager")) {
                LogUtil.e("CRN Error:" + log);
            } else {
                if (reactInstanceManager != null && reactInstanceManager.getCRNInstanceInfo() != null) {
                    reactInstanceManager.getCRNInstanceInfo().countLogFatalError++;
                }
                logRNErrorMessage(reactInstanceManager, exception.getMessage(), null, "log-fatal-error",
                        null);
            }
        } else {
            // In this branch the `NativeViewHierarchyManager` check uses `contains`, not
            // `startsWith`, so any line mentioning it skips the red box.
            if (log.contains("NativeViewHierarchyManager")) {
                LogUtil.e("CRN Error:" + log);
            } else {
                CRNDebugTool.showRedBoxDialog(exception, stackFrames, false);
            }
        }
    }

    /**
     * Ignores empty titles and adds a stack only when the list is non-empty. Only `js-fatal-error`
     * reaches `logError` as fatal, so `log-fatal-error` and `0-js-soft-error` are reported under
     * the soft-error metric name.
     */
    private static void logRNErrorMessage(ReactInstanceManager reactInstanceManager, String title,
                                          ArrayList stackList, String errorFrom, String productName)
    {

        if (TextUtils.isEmpty(title)) {
            return;
        }
        HashMap<String, Object> extras = new HashMap<>();
        if (stackList != null && stackList.size() > 0) {
            extras.put("stack", stackList);
        }
        extras.put("message", title);
        extras.put("errorFrom", errorFrom);

        if (reactInstanceManager == null) {
            // A missing manager is replaced by the current activity's instance, if any.
            reactInstanceManager = CRNErrorHandler.getCurrentReactInstanceManager(null);
        }
        // 有实例时产品名由实例信息决定
        if (reactInstanceManager != null) {
            productName = null;
        }

        CRNErrorHandler.logError(reactInstanceManager, productName,
                extras, (errorFrom != null && "js-fatal-error".equalsIgnoreCase(errorFrom)));
    }

    /**
     * Fills the shared `extras` map in place and sends it on. Outside product mode it only writes
     * to logcat. With an instance it first emits a metric through `CRNLogUtil` carrying `mngType`
     * "1", then takes the product name and fatal counts from the instance info.
     */
    public static void logError(final ReactInstanceManager reactInstanceManager, String productName,
                                HashMap<String, Object> extras, boolean showRedBox)
    {
        if (!isProductEnv()) {
            LogUtil.e("CRN_Dev_Error", "product:" + productName + ", info:" + extras.toString());
            return;
        }
        boolean hasInstance = false;
        int countJSFatalError = 0;
        int countNativeFatalError = 0;
        if (reactInstanceManager != null) {
            hasInstance = true;
            extras.put("mngType", "1");
            extras.put("mngDestroyed", "" + reactInstanceManager.isReactInstanceDestroyed());
            CRNLogUtil.logCRNMetrics(reactInstanceManager, null, showRedBox ? "o_crn_fatal_error" : "o_crn_soft_error", 1, extras);
            if (reactInstanceManager.getCRNInstanceInfo() != null) {
                productName = reactInstanceManager.getCRNInstanceInfo().inUseProductName;
                countJSFatalError = reactInstanceManager.getCRNInstanceInfo().countJSFatalError;
                countNativeFatalError = reactInstanceManager.getCRNInstanceInfo().countNativeFatalError;
            }
        }
        // Counts are raised before this call, so an instance's first three JS fatals are reported
        // and the fourth returns here. A high native count also blocks JS and log reports.
        if (countJSFatalError > 3 || countNativeFatalError > 3) {
            LogUtil.e("CRN instance:" + reactInstanceManager.getCRNInstanceInfo().instanceID
                    + ", meet native error:" + countNativeFatalError + ", js error:" + countJSFatalError + ", return!");
            return;
        }
        // Package details are added only when a product name is known; an empty in-use id read
        // from file is reported as "0".
        if (!StringUtil.emptyOrNull(productName)) {
            String productPkgId = PackageUtil.inUsePkgIdForProduct(productName);
            extras.put("productName", productName);
            extras.put("inUsePkgIdFromFile", StringUtil.isEmpty(productPkgId) ? "0" : productPkgId);
            extras.put("inAppPkgId", PackageUtil.inAppFullPkgIdForProduct(productName));
            if (reactInstanceManager != null && reactInstanceManager.getCRNInstanceInfo() != null) {
                extras.put("inUsePkgId", reactInstanceManager.getCRNInstanceInfo().inUseProductPkgId);
            } else {
                extras.put("inUsePkgId", "0");
            }
        }
        extras.put("inUseCommonPkgId", PackageUtil.inUsePkgIdForProduct("rn_common"));
        extras.put("inAppCommonPkgId", PackageUtil.inAppFullPkgIdForProduct("rn_common"));
        // Replaces the "1" seen by the `CRNLogUtil` metric, so the UBT payload always carries "2".
        extras.put("mngType", "2");

        if (!hasInstance) {
            // `hasInstance` is `false` only when the manager is null, so in this branch the metric
            // value always evaluates to 0.
            LogUtil.logMetric(showRedBox ? "o_crn_fatal_error" : "o_crn_soft_error",
                    reactInstanceManager == null || reactInstanceManager.getCRNInstanceInfo() == null ? 0 : (reactInstanceManager.getCRNInstanceInfo().enterViewTime - System.currentTimeMillis()) / 1000F, extras);
        }
        // Every product-mode report that passes the count cap ends here.
        UBTMobileAgent.getInstance().wrapReactJSException(extras);
    }

    private static boolean isProductEnv() {
        // Both checks must hold; any other build or environment gets the developer behaviour of
        // red boxes and logcat.
        return ctrip.android.basebusiness.env.Package.isMCDPackage() && Env.isProductEnv();
    }


    /**
     * Without a fragment, falls back to the current activity's `CRNBaseFragment`. Returns null
     * when neither exists.
     */
    private static ReactInstanceManager getCurrentReactInstanceManager(CRNBaseFragment fragment)
    {
        if (fragment == null) {
            Activity currentActivity = CRNConfig.getContextConfig().getCurrentActivity();
            fragment = CRNBaseFragment.getCRNBaseFragment(currentActivity);
        }
        if (fragment == null) {
            return null;
        }
        return fragment.getReactInstanceManager();
    }

}
