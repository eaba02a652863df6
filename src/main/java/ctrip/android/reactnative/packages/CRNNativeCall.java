/*
 * Lets JavaScript call native plugins by namespace and name through CRNPluginManager. JS errors
 * are logged, and the current CRN activity is then finished or restarted.
 */
package ctrip.android.reactnative.packages;

import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.util.LogUtil;

public class CRNNativeCall extends ReactContextBaseJavaModule {

    public CRNNativeCall(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "CRNNativeCall";
    }

    @ReactMethod
    public void callNativeWithCallback(String namespace, String name, ReadableMap data, Callback callback) {
        try {
            // Any Throwable is swallowed here, so the callback may never be invoked if the plugin
            // call fails.
            CRNPluginManager.get().invokeCallback(getCurrentActivity(), namespace, name, data, callback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void callNative(String namespace, String name, ReadableMap data) {
        // Passes a null callback and catches nothing, so plugin exceptions reach the bridge.
        CRNPluginManager.get().invokeCallback(getCurrentActivity(), namespace, name, data, null);
    }

    @ReactMethod
    public void errorHandler(ReadableMap error) {
        LogUtil.logTrace("crn_error", ReactNativeJson.toHashMap(error));
        // Only a CRNBaseActivity is acted on; for any other activity, or none, the error is only
        // logged.
        if ((getCurrentActivity() instanceof CRNBaseActivity)) {
            CRNBaseActivity crnBaseActivity = (CRNBaseActivity) this.getCurrentActivity();
            // A loaded page is restarted with its own intent, finishing first and then starting; a
            // page whose JS never loaded is just closed.
            if (crnBaseActivity.isJSLoaded()) {
                Intent intent = crnBaseActivity.getIntent();
                crnBaseActivity.finish();
                crnBaseActivity.startActivity(intent);
            } else {
                crnBaseActivity.finish();
            }
        }
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
    }
}
