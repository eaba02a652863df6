package com.meizu.cloud.pushsdk;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for Meizu's Flyme push SDK (not served by any registry), which stands for Meizu's push
 * server: registering gives this app a push id, kept for the process; switchPush changes
 * nothing, since no message is delivered here.
 */
public class PushManager {

    private static String pushId;

    public static synchronized void register(Context context, String appId, String appKey) {
        if (pushId == null) {
            pushId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    /** The push id, or null before register. */
    public static synchronized String getPushId(Context context) {
        return pushId;
    }

    public static synchronized void switchPush(Context context, String appId, String appKey, String pushId, boolean on) {
    }
}
