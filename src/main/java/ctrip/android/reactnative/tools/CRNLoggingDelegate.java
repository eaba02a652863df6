package ctrip.android.reactnative.tools;

import com.facebook.common.logging.LoggingDelegate;

import ctrip.android.reactnative.handler.CRNErrorHandler;
import ctrip.foundation.util.LogUtil;

/** React Native's FLog, written to the app's log and handed to CRN's error handling. */
public class CRNLoggingDelegate implements LoggingDelegate {
    @Override
    public void v(String tag, String msg) {
        LogUtil.d(tag, msg);
        CRNErrorHandler.handleFBLogVerbose(msg);
    }

    @Override
    public void e(String tag, String msg) {
        LogUtil.e(tag, msg);
        CRNErrorHandler.handleFBLogError(tag, msg);
    }
}
