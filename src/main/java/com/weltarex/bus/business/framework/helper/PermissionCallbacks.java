/*
 * Decouples permission results from the requesting component: a PermissionRequester accepts the
 * PermissionResultListener that PermissionHelper installs, which then receives that request's
 * results.
 */
package com.weltarex.bus.business.framework.helper;

import android.app.Activity;
import android.support.annotation.NonNull;

public interface PermissionCallbacks {

    public interface PermissionResultListener {
        void onRequestPermissionsResult(@NonNull Activity activity, int requestCode,
                                        @NonNull String[] permissions, @NonNull int[] grantResults);
    }

    public interface PermissionRequester {
        void setListener(PermissionResultListener listener);
    }
}
