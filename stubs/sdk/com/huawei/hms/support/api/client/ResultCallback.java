package com.huawei.hms.support.api.client;

/**
 * Stand-in for Huawei HMS 2.x (not served by any registry): takes the result of a PendingResult.
 */
public interface ResultCallback<R> {
    void onResult(R result);
}
