package ctrip.android.http;

import java.io.IOException;

/**
 * The caller's result of a CtripHTTPClientV2 call, delivered on a background thread.
 */
public interface CtripHTTPCallbackV2 {
    void onFailure(CtripHttpFailure failure);

    void onResponse(CtripHttpResponse response) throws IOException;
}
