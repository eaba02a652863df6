package ctrip.crn.error;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReadableArray;

/**
 * Receives the errors that JS reports for an instance: title, the JS stack frames and the error's
 * cookie.
 */
public interface CRNErrorReportListener {
    void reportFatalException(ReactInstanceManager reactInstanceManager, String title, ReadableArray details, int errorCookie);

    void reportSoftException(ReactInstanceManager reactInstanceManager, String title, ReadableArray details, int errorCookie);

    void updateExceptionMessage(ReactInstanceManager reactInstanceManager, String title, ReadableArray details, int errorCookie);
}
