package ctrip.android.http;

import android.os.HandlerThread;

/**
 * The looper thread on which CtripHTTPClientV2 runs its per-call timers.
 */
public class CtripHTTPThread extends HandlerThread {
    public CtripHTTPThread(String name) {
        super(name);
    }
}
