package ctrip.android.httpv2;

import java.util.Map;

/**
 * The transport's answer to CTHTTPClientExecutor, from the HTTP client or the SOTP sender.
 */
public interface InnerHttpCallback {
    void onError(Throwable throwable, Map<String, String> extras);

    void onResponse(Map<String, String> headers, boolean isSuccess, int statusCode, String message,
                    byte[] data, Map<String, String> extras);
}
