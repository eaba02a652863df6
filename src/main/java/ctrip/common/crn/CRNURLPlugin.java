/*
 * Registers a bridge plugin named `URL` with two methods, `openURL` and
 * `openURLWithDefaultBrowser`. Neither opens anything: each ignores its activity, params and
 * callback. Each passes its method name to `CRNPluginHelper.reportEmptyImpl`, so the callback is
 * never invoked.
 */
package ctrip.common.crn;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;

public class CRNURLPlugin implements CRNPlugin {

    @Override
    public String getPluginName() {
        // Scripts address these methods by this plugin name together with the names in the method
        // annotations.
        return "URL";
    }

    @CRNPluginMethod("openURL")
    public void openURL(final Activity currentActivity,
                           final String methodName,final ReadableMap params,
                           final Callback callback) {
        CRNPluginHelper.reportEmptyImpl(methodName);
    }

    @CRNPluginMethod("openURLWithDefaultBrowser")
    public void openURLWithDefaultBrowser(final Activity currentActivity,
                        final String methodName,final ReadableMap params,
                        final Callback callback) {
        CRNPluginHelper.reportEmptyImpl(methodName);
    }
}
