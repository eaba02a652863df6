package ctrip.android.httpv2;

/**
 * The caller's result of CTHTTPClient.sendRequest, delivered on the UI thread.
 */
public interface CTHTTPCallback<M> {
    void onResponse(CTHTTPResponse<M> response);

    void onError(CTHTTPError error);
}
