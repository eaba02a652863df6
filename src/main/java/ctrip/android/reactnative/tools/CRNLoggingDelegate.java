package ctrip.android.reactnative.tools;

import com.facebook.common.logging.LoggingDelegate;

import ctrip.foundation.util.LogUtil;

/** React Native's FLog, written to the app's log. */
public class CRNLoggingDelegate implements LoggingDelegate {
    @Override
    public void v(String tag, String msg) {
        LogUtil.d(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        LogUtil.e(tag, msg);
    }
}
