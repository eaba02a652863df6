package com.weltarex.bus.business.crn;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.weltarex.bus.business.manager.UserManager;

import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;

/**
 * The app's own CRN plugin. loginOut signs the driver out: the stored user is cleared and the
 * login screen opens on a new task.
 */
public class CRNCommomPlugin implements CRNPlugin {

    @Override
    public String getPluginName() {
        return "Common";
    }

    @CRNPluginMethod("loginOut")
    public void loginOut(Activity activity, String callbackId, ReadableMap params, Callback callback) {
        UserManager.getInstance(activity).clearUser();
        Intent intent = new Intent();
        intent.setClassName(activity, "com.weltarex.bus.business.activity.LoginActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
