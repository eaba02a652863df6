package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for Xiaomi's mipush SDK (not served by any registry), which stands for Xiaomi's push
 * server: registering gives this app a registration id, kept for the process; pausing and resuming
 * change nothing, since no message is delivered here.
 */
public class MiPushClient {

    private static String regId;

    public static synchronized void registerPush(Context context, String appId, String appKey) {
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    /** The registration id, or null before registerPush. */
    public static synchronized String getRegId(Context context) {
        return regId;
    }

    public static synchronized void pausePush(Context context, String category) {
    }

    public static synchronized void resumePush(Context context, String category) {
    }
}
