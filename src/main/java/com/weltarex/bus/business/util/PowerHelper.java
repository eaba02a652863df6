/*
 * Keeps the screen on in two ways. One is a window flag that lasts only while that activity's
 * window shows. The other is a single process-wide wake lock that acquire and release share,
 * guarded by the class lock.
 */
package com.weltarex.bus.business.util;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.view.WindowManager;

/**
 * Keeps the screen on while the driver's app is in front.
 */
public class PowerHelper {

    /**
     * Created once and reused; never set back to null.
     */
    private static PowerManager.WakeLock wakeLock;

    public static void keepScreenOn(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void allowScreenOff(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @SuppressWarnings("deprecation")
    public static synchronized void acquireWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "bus:screen");
        }
        // The isHeld check stops a second acquire, so one release is enough to free the lock.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    /**
     * Releases only when held, so calling it twice or before any acquire does nothing.
     */
    public static synchronized void releaseWakeLock(Context context) {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
