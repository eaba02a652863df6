/*
 * Exposes small device functions to JS: switching the status-bar content style on the UI thread
 * and reporting which apps are installed for a list of strings.
 */
package ctrip.common.crn;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;
import ctrip.common.util.StatusBarStyler;
import ctrip.foundation.util.DeviceUtil;

public class CRNDevicePlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "Device";
    }

    @CRNPluginMethod("setStatusBarStyle")
    public void setStatusBarStyle(final Activity activity, final String requestId, ReadableMap options, final Callback callback) {
        // Without the statusBarStyle key nothing happens, and this method never answers the
        // callback.
        if (options.hasKey("statusBarStyle")) {
            final String style = options.getString("statusBarStyle");
            // Window changes must run on the UI thread, so the style is applied there. Values
            // other than darkContent and lightContent, which are case sensitive, are ignored.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ("darkContent".equals(style)) {
                        StatusBarStyler.setDarkContent(activity);
                    } else if ("lightContent".equals(style)) {
                        StatusBarStyler.setLightContent(activity);
                    }
                }
            });
        }
    }

    @CRNPluginMethod("isRemoteNotificationEnabled")
    public void isRemoteNotificationEnabled(Activity activity, String requestId, ReadableMap options, Callback callback) {

    }

    @CRNPluginMethod("getAppsInstallStatus")
    public void getAppsInstallStatus(Activity activity, String requestId, ReadableMap options, Callback callback) {
        // Without a list key no callback is sent.
        if (options.hasKey("list")) {
            ReadableArray list = options.getArray("list");
            WritableMap result = new WritableNativeMap();
            for (int i = 0; i < list.size(); i++) {
                String schema = list.getString(i);
                boolean installed = DeviceUtil.isAppInstalled(activity, schema);
                // Each string is used as its own key in the result, so a repeated string just
                // overwrites the same entry.
                result.putBoolean(schema, installed);
            }
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(requestId), result);
        }
    }
}
