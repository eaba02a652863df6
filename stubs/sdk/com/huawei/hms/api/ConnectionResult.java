package com.huawei.hms.api;

/**
 * Stand-in for Huawei HMS 2.x (not served by any registry): why a HuaweiApiClient failed to
 * connect.
 */
public class ConnectionResult {

    /** HMS is not on this device. */
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
