/*
 * Carries a failed call to CtripHTTPCallbackV2.onFailure: the okhttp call and the exception that
 * ended it; only the exception can be read back.
 */
package ctrip.android.http;

import okhttp3.Call;

public class CtripHttpFailure {
    private Call call;
    private Exception exception;

    public void setCall(Call call) {
        this.call = call;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
