package ctrip.android.bus;

import android.content.Context;

/**
 * A module's entry on the bus: it answers the "host/action" calls whose host is its own.
 */
public abstract class BusObject {

    private final String host;
    private boolean bundleCreated;

    public interface AsyncCallResultListener {
        void asyncCallResult(String pipeLineName, Object... objects);
    }

    public BusObject(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    /** Runs {@link #onBundleCreate()} the first time the object is registered. */
    public void troogleBundleCreated() {
        if (!bundleCreated) {
            bundleCreated = true;
            onBundleCreate();
        }
    }

    public abstract void onBundleCreate();

    public abstract Object doDataJob(Context context, String action, Object... args);

    public abstract Object doURLJob(Context context, String url);

    public abstract void doAsyncURLJob(Context context, String url, AsyncCallResultListener listener);

    public abstract void doAsyncDataJob(Context context, String action, AsyncCallResultListener listener, Object... args);
}
