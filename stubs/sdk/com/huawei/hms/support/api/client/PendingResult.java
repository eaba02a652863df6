package com.huawei.hms.support.api.client;

/**
 * Stand-in for Huawei HMS 2.x (not served by any registry): a result handed to the callback that
 * is set on it.
 */
public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
