package ctrip.common.crn;

import com.facebook.react.bridge.Callback;

import ctrip.android.reactnative.manager.CRNPluginManager;

public class CRNPluginHelper {
    public static void reportEmptyImpl(final String methodName, Callback callback) {
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(methodName, "CRNPlugin Empty Impl:" + methodName));
    }
}
