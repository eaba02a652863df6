/*
 * Decides whether this process is in the foreground by finding its own entry among the running
 * processes the ActivityManager reports; a missing context, list or entry yields false.
 */
package ctrip.foundation.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

import ctrip.foundation.FoundationContextHolder;

/**
 * State of the running app.
 */
public class AppInfoUtil {

    /**
     * True while this app's process is the one the user sees.
     */
    public static boolean isAppOnForeground() {
        Context context = FoundationContextHolder.getContext();
        if (context == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // The system may give no process list, which counts as background rather than an error.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only this process's own entry decides, matched by pid.
            if (process.pid == android.os.Process.myPid()) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
