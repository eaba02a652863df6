package com.coloros.mcssdk.callback;

/**
 * Stand-in for OPPO's ColorOS push SDK, mcssdk (not served by any registry): a PushCallback that
 * ignores what it is not given to handle.
 */
public class PushAdapter implements PushCallback {
    @Override
    public void onRegister(int code, String regId) {
    }
}
