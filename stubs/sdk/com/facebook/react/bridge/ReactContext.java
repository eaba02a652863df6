// Stand-in for React Native's bridge (com.facebook.react): a Context that carries the bridge and the
// activity that shows it.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;

public class ReactContext extends ContextWrapper {
    CatalystInstance catalystInstance;
    WeakReference<Activity> currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public void initializeWithInstance(CatalystInstance instance) {
        catalystInstance = instance;
    }

    public CatalystInstance getCatalystInstance() {
        return catalystInstance;
    }

    public boolean hasActiveCatalystInstance() {
        return catalystInstance != null && !catalystInstance.isDestroyed();
    }

    public <T extends NativeModule> T getNativeModule(Class<T> type) {
        return catalystInstance.getNativeModule(type);
    }

    public <T> T getJSModule(Class<T> type) {
        return catalystInstance.getJSModule(type);
    }

    /**
     * Only records the activity; React Native's ReactContext also notifies its lifecycle event
     * listeners, which this stub does not keep.
     */
    public void onHostResume(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public void onHostDestroy() {
        currentActivity = null;
    }

    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }
}
