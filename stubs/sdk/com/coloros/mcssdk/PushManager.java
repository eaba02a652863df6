package com.coloros.mcssdk;

import android.content.Context;
import android.os.Build;

import com.coloros.mcssdk.callback.PushCallback;

import java.util.UUID;

/**
 * Stand-in for OPPO's ColorOS push SDK, mcssdk (not served by any registry), which stands for
 * OPPO's push server: push is supported on an OPPO device (by Build.BRAND); registering there gives
 * this app a registration id, kept for the process, through the callback (code 0), and elsewhere
 * fails with code -1; getRegister hands the id to the last callback again; pausing and resuming
 * change nothing, since no message is delivered here.
 */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private String regId;
    private PushCallback callback;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public static boolean isSupportPush(Context context) {
        return "oppo".equalsIgnoreCase(Build.BRAND);
    }

    public synchronized void register(Context context, String appKey, String appSecret, PushCallback callback) {
        this.callback = callback;
        if (!isSupportPush(context)) {
            callback.onRegister(-1, null);
            return;
        }
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
        }
        callback.onRegister(0, regId);
    }

    public synchronized void getRegister() {
        if (callback != null && regId != null) {
            callback.onRegister(0, regId);
        }
    }

    public synchronized void pausePush() {
    }

    public synchronized void resumePush() {
    }
}
