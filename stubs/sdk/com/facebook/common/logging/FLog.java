// Stand-in for Facebook's logging (com.facebook.common.logging): React Native's log, handed to a
// replaceable delegate.
package com.facebook.common.logging;

import android.util.Log;

/**
 * Unlike the real FLog, only the v and e levels exist here.
 */
public class FLog {
    private static LoggingDelegate delegate = new LoggingDelegate() {
        public void v(String tag, String msg) {
            Log.v(tag, msg);
        }

        public void e(String tag, String msg) {
            Log.e(tag, msg);
        }
    };

    public static void setLoggingDelegate(LoggingDelegate loggingDelegate) {
        delegate = loggingDelegate;
    }

    public static void v(String tag, String msg) {
        delegate.v(tag, msg);
    }

    public static void e(String tag, String msg) {
        delegate.e(tag, msg);
    }
}
