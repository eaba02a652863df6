/*
 * Routes each JS "Loading" call to the UI config from CRNConfig.getUiConfig(). The two show calls
 * that use answer (showMaskView and showIconicLoadingV2) turn the params map into a ProgressParams
 * and pass an OnMaskBackCallback, so JS hears back only when the user backs out of the mask. The
 * hide calls and showIconView pass the function name, raw params and JS callback straight through,
 * and any reply is left to the UI config.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.reactnative.CRNConfig;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.crn.utils.ReactNativeJson;

/**
 * "Loading": shows and hides the host's loading masks and icons, through its CRNUIConfig. A mask
 * that the user backs out of answers the JS callback.
 */
public class CRNLoadingPlugin implements CRNPlugin {

    /**
     * The typed form of the show calls' params, built by ReactNativeJson.convertToPOJO; it
     * declares no fields of its own here.
     */
    public static class ProgressParams {
    }

    public interface OnMaskBackCallback {
        void onMaskBack();
    }

    @Override
    public String getPluginName() {
        return "Loading";
    }

    /**
     * Wraps the JS callback so that a back press on the mask answers it with CRNPluginManager's
     * success map under the same function name; JS is answered only if the UI config calls
     * onMaskBack.
     */
    private static OnMaskBackCallback answer(final String function, final Callback callback) {
        return new OnMaskBackCallback() {
            public void onMaskBack() {
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function));
            }
        };
    }

    /**
     * This and showIconicLoadingV2 convert params before the call; the hide methods below get the
     * raw ReadableMap and callback.
     */
    @CRNPluginMethod("showMaskView")
    public void showMaskView(Activity activity, String function, ReadableMap params, Callback callback) {
        CRNConfig.getUiConfig().showMaskView(activity, ReactNativeJson.convertToPOJO(params, ProgressParams.class), answer(function, callback));
    }

    /**
     * Nothing is converted or wrapped here, so whether and how JS is answered rests with the UI
     * config.
     */
    @CRNPluginMethod("hideMaskView")
    public void hideMaskView(Activity activity, String function, ReadableMap params, Callback callback) {
        CRNConfig.getUiConfig().hideMaskView(activity, function, params, callback);
    }

    @CRNPluginMethod("showIconicLoadingV2")
    public void showIconicLoadingV2(Activity activity, String function, ReadableMap params, Callback callback) {
        CRNConfig.getUiConfig().showIconicLoadingV2(activity, ReactNativeJson.convertToPOJO(params, ProgressParams.class), answer(function, callback));
    }

    @CRNPluginMethod("hideIconicLoadingV2")
    public void hideIconicLoadingV2(Activity activity, String function, ReadableMap params, Callback callback) {
        CRNConfig.getUiConfig().hideIconicLoadingV2(activity, function, params, callback);
    }

    @CRNPluginMethod("showIconView")
    public void showIconView(Activity activity, String function, ReadableMap params, Callback callback) {
        CRNConfig.getUiConfig().showIconView(activity, function, params, callback);
    }

    @CRNPluginMethod("hideIconView")
    public void hideIconView(Activity activity, String function, ReadableMap params, Callback callback) {
        CRNConfig.getUiConfig().hideIconView(activity, function, params, callback);
    }
}
