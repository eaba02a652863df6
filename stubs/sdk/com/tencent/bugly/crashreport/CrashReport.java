/*
 * Stand-in for Tencent Bugly's crash reporting SDK (com.tencent.bugly.crashreport). The served
 * SDK reports to Bugly's servers from the moment it starts, and those servers can't be had here;
 * this stand-in keeps the set-up the app gives it and writes each uncaught crash of an uploading
 * process to the log before the previous handler runs.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    public static class UserStrategy {
        boolean uploadProcess = true;

        public UserStrategy(Context context) {
        }

        public void setUploadProcess(boolean uploadProcess) {
            this.uploadProcess = uploadProcess;
        }
    }

    public static void initCrashReport(Context context, final String appId, boolean isDebug, UserStrategy strategy) {
        if (!strategy.uploadProcess) {
            return;
        }
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                Log.e("CrashReport", "crash of " + appId + " in " + thread.getName(), error);
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }
}
