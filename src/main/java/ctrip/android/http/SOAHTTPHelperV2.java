/*
 * Adapts BaseHTTPRequest to CTHTTPClient through one shared instance. It builds a CTHTTPRequest
 * from the request's URL, its fields, its method and its timeout, sends it, and maps
 * CTHTTPClient's response or error onto HttpCallback. Callbacks arrive on whatever thread
 * CTHTTPClient uses.
 */
package ctrip.android.http;

import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;

/**
 * Sends a BaseHTTPRequest through CTHTTPClient and reads the answer into the given class.
 */
public class SOAHTTPHelperV2 {

    public interface HttpCallback<T> {
        void onSuccess(T response);

        void onFailed(BaseHTTPRequest request, Exception exception);
    }

    private static final SOAHTTPHelperV2 instance = new SOAHTTPHelperV2();

    public static SOAHTTPHelperV2 getInstance() {
        return instance;
    }

    public <T> void sendRequest(final BaseHTTPRequest request, Class<T> responseClass, final HttpCallback<T> callback) {
        // Any method other than GET is sent as POST.
        CTHTTPRequest<T> httpRequest = CTHTTPRequest.buildHTTPRequest(request.getUrl(), request, responseClass)
                .method(request.getMethod() == BaseHTTPRequest.Method.GET ? CTHTTPRequest.HTTPMethod.GET : CTHTTPRequest.HTTPMethod.POST)
                .timeout(request.getTimeout());
        CTHTTPClient.getInstance().sendRequest(httpRequest, new CTHTTPCallback<T>() {
            @Override
            public void onResponse(CTHTTPResponse<T> response) {
                // Only responseBean is passed on, already read into responseClass.
                callback.onSuccess(response.responseBean);
            }

            @Override
            public void onError(CTHTTPError error) {
                // The original request is passed back with the exception so that the caller can
                // tell which call failed.
                callback.onFailed(request, error.exception);
            }
        });
    }
}
