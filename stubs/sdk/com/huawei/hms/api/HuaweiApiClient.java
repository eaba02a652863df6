package com.huawei.hms.api;

import android.content.Context;
import android.os.Build;

/**
 * Stand-in for Huawei HMS 2.x (not served by any registry), which stands for the device's HMS
 * service: it connects on a Huawei or Honor device (by Build.BRAND) and fails with SERVICE_MISSING
 * on any other, telling the callbacks the builder was given.
 */
public class HuaweiApiClient {

    public interface ConnectionCallbacks {
        void onConnected();

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final HuaweiApiClient client;

        public Builder(Context context) {
            client = new HuaweiApiClient(context);
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.connectionCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.failedListener = listener;
            return this;
        }

        public HuaweiApiClient build() {
            return client;
        }
    }

    private ConnectionCallbacks connectionCallbacks;
    private OnConnectionFailedListener failedListener;
    private boolean connected;

    private HuaweiApiClient(Context context) {
    }

    public void connect() {
        connected = "huawei".equalsIgnoreCase(Build.BRAND) || "honor".equalsIgnoreCase(Build.BRAND);
        if (connected) {
            if (connectionCallbacks != null) {
                connectionCallbacks.onConnected();
            }
        } else if (failedListener != null) {
            failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
        }
    }

    public boolean isConnected() {
        return connected;
    }
}
