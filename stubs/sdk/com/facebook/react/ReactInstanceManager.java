// Stand-in for React Native (com.facebook.react): one React instance. It builds the bridge with the
// packages' native modules and a UIManagerModule holding their view managers; it runs no JS, so a
// bundle file is only named, not loaded.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private final Context context;
    private final List<ReactPackage> packages;
    private final NativeModuleCallExceptionHandler exceptionHandler;
    private final CRNInstanceInfo instanceInfo = new CRNInstanceInfo();
    private ReactApplicationContext reactContext;
    private boolean destroyed;

    public ReactInstanceManager(Context context, String jsBundleFile, List<ReactPackage> packages,
                                NativeModuleCallExceptionHandler exceptionHandler) {
        this.context = context;
        this.packages = packages;
        this.exceptionHandler = exceptionHandler;
    }

    /**
     * Builds the context synchronously on the first call and returns it; React Native builds it in
     * the background through createReactContextInBackground.
     */
    public synchronized ReactContext createReactContext() {
        if (reactContext == null) {
            reactContext = new ReactApplicationContext(context);
            CatalystInstance catalyst = new CatalystInstance(exceptionHandler);
            reactContext.initializeWithInstance(catalyst);
            List<ViewManager> viewManagers = new ArrayList<>();
            for (ReactPackage reactPackage : packages) {
                for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                    catalyst.addNativeModule(module);
                }
                viewManagers.addAll(reactPackage.createViewManagers(reactContext));
            }
            catalyst.addNativeModule(new UIManagerModule(reactContext, viewManagers));
        }
        return reactContext;
    }

    public ReactContext getCurrentReactContext() {
        return reactContext;
    }

    public CRNInstanceInfo getCRNInstanceInfo() {
        return instanceInfo;
    }

    public void onHostResume(Activity activity) {
        // Unlike React Native, resuming here creates the context if none exists yet.
        createReactContext().onHostResume(activity);
    }

    /** No JS runs here, so a paused host changes nothing. */
    public void onHostPause(Activity activity) {
    }

    public void onHostDestroy(Activity activity) {
        if (reactContext != null && reactContext.getCurrentActivity() == activity) {
            reactContext.onHostDestroy();
        }
    }

    /**
     * Unlike React Native, the context is kept, so getCurrentReactContext still returns it
     * afterwards.
     */
    public void destroy() {
        destroyed = true;
        if (reactContext != null) {
            reactContext.getCatalystInstance().destroy();
        }
    }

    public boolean isReactInstanceDestroyed() {
        return destroyed;
    }
}
