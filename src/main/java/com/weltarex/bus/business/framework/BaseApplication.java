/*
 * Application base that keeps the current top activity in a static field, offers a context and a
 * network check through static methods, and runs subclass setup once. onCreate sets appInstance
 * and then calls init, which guards initApp with the initialized flag, so subclass setup belongs
 * in initApp. The static helpers read appInstance, so they depend on onCreate having run.
 */
package com.weltarex.bus.business.framework;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.weltarex.bus.business.framework.util.DownloadPathManager;

import ctrip.common.MainApplication;

public abstract class BaseApplication extends MainApplication {


    /**
     * Set from outside through setTopActivity and cleared in onLowMemory.
     */
    private static Activity topActivity;

    public static BaseApplication appInstance = null;

    protected boolean initialized = false;

    public boolean hasInit() {
        return initialized;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }

    /**
     * Prefers the application context of a live top activity and falls back to appInstance, which
     * is null before onCreate.
     */
    public static final Context getAppInstance() {
        if (isTopActivityAvaliable()) {
            return topActivity.getApplicationContext();
        }
        return appInstance;
    }

    public void init() {
        // Repeated calls return here, so initApp runs at most once per instance.
        if (initialized) {
            return;
        }
        initialized = true;
        initApp();
    }

    public abstract void initApp();

    public static Activity getTopActivity() {
        if (null != topActivity && !topActivity.isFinishing()) {
            return topActivity;
        }
        return null;
    }

    public static void setTopActivity(Activity activity) {
        topActivity = activity;
    }

    public static final boolean isTopActivityAvaliable() {
        return null != topActivity && !topActivity.isFinishing();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DownloadPathManager.init(this);
        // Assigned before init so initApp and the static helpers can already use it.
        appInstance = this;
        init();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Afterwards getTopActivity returns null and getAppInstance falls back to appInstance
        // until setTopActivity is called again.
        topActivity = null;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);


    }

    public static boolean isNetWorkAvaliable() {

        // From Android M on, a missing ACCESS_NETWORK_STATE grant returns false without asking
        // ConnectivityManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int state = appInstance.checkSelfPermission("android.permission.ACCESS_NETWORK_STATE");
            if (state != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        ConnectivityManager cm = (ConnectivityManager) appInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network yields false.
        return info != null ? info.isConnected() : false;
    }
}
