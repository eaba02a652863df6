package com.coloros.mcssdk.callback;

/**
 * Stand-in for OPPO's ColorOS push SDK, mcssdk (not served by any registry): takes the result of a
 * registration; code 0 is success.
 */
public interface PushCallback {
    void onRegister(int code, String regId);
}
