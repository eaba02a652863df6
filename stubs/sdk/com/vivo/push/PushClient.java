package com.vivo.push;

import android.content.Context;
import android.os.Build;

import java.util.UUID;

/**
 * Stand-in for vivo's push SDK (not served by any registry), which stands for vivo's push server:
 * push is supported on a vivo device (by Build.BRAND); once initialized there, turning push on
 * gives this app a registration id, kept for the process, and tells the listener 0; elsewhere, or
 * before initialize, the listener gets 1 and there is no id.
 */
public class PushClient {

    private static PushClient instance;

    private boolean initialized;
    private String regId;

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public boolean isSupport() {
        return "vivo".equalsIgnoreCase(Build.BRAND);
    }

    public synchronized void initialize() {
        initialized = true;
    }

    public void turnOnPush(IPushActionListener listener) {
        synchronized (this) {
            if (initialized && isSupport() && regId == null) {
                regId = UUID.randomUUID().toString().replace("-", "");
            }
        }
        listener.onStateChanged(regId != null ? 0 : 1);
    }

    /** The registration id, or null before push was turned on. */
    public synchronized String getRegId() {
        return regId;
    }
}
