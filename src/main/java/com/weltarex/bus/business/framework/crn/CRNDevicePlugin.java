/*
 * Exposes native device functions to React Native pages. JavaScript calls reach the methods tagged
 * with CRNPluginMethod, and each one receives the calling activity, a callback id, the JavaScript
 * parameter map and a callback. A status bar change is posted to the activity's UI thread. The
 * installed-apps query checks every listed package inside the call, then answers once through
 * CRNPluginManager with a success map built from the callback id and a map of package name to
 * boolean.
 */
package com.weltarex.bus.business.framework.crn;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.weltarex.bus.business.framework.util.StatusBarUtil;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;
import ctrip.foundation.util.DeviceUtil;

public class CRNDevicePlugin implements CRNPlugin {

    /**
     * The JavaScript side addresses this plugin by this name.
     */
    @Override
    public String getPluginName() {
        return "Device";
    }

    /**
     * 设置状态栏样式
     *
     * @param activity   当前activity
     * @param callBackId 回调标识
     * @param params     JavaScript传递参数
     * @param callback   回调函数
     */
    @CRNPluginMethod("setStatusBarStyle")
    public void setStatusBarStyle(final Activity activity, String callBackId, ReadableMap params, final Callback callback) {
        // A call without a statusBarStyle key does nothing.
        if (params.hasKey("statusBarStyle")) {
            final String statusBarStyle = params.getString("statusBarStyle");
            // Window changes must run on the UI thread, so the style is applied in a Runnable
            // posted there; values other than darkContent and lightContent are ignored.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ("darkContent".equals(statusBarStyle)) {
                        StatusBarUtil.setDarkStatusBar(activity);
                    } else if ("lightContent".equals(statusBarStyle)) {
                        StatusBarUtil.setLightStatusBar(activity);
                    }
                }
            });
        }
    }

    @CRNPluginMethod("isRemoteNotificationEnabled")
    public void isRemoteNotificationEnabled(final Activity activity, String callBackId, ReadableMap params, final Callback callback) {

    }

    @CRNPluginMethod("getAppsInstallStatus")
    public void getAppsInstallStatus(final Activity activity, final String callbackId, ReadableMap params, final Callback callback) {
        // A call without a list key sends no callback.
        if (params.hasKey("list")) {
            ReadableArray readableArray = params.getArray("list");
            WritableMap data = new WritableNativeMap();

            // Each entry is taken as a package name, and a duplicate name overwrites its earlier
            // entry; for example, list [a, b] yields {a: installed?, b: installed?}.
            for (int i = 0; i < readableArray.size(); i++) {
                String packageName = readableArray.getString(i);
                boolean isInstalled = DeviceUtil.isAppInstalled(activity, packageName);

                data.putBoolean(packageName, isInstalled);
            }

            // The result is delivered once, after every package has been checked.
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(callbackId), data);
        }
    }

}
