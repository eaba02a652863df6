package ctrip.android.basebusiness.permission;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Holds the app's permission dialog, set through BaseBusinessConfig and shown by
 * {@link PermissionsDispatcher}.
 */
public class PermissionConfig {

    private static PermissionConfigInterface permissionConfigInterface;

    public static void setPermissionConfigInterface(PermissionConfigInterface configInterface) {
        permissionConfigInterface = configInterface;
    }

    public static PermissionConfigInterface getPermissionConfigInterface() {
        return permissionConfigInterface;
    }

    public interface PermissionConfigInterface {
        /**
         * Shows msg on context. onClickOK leads to the app's system settings, onClickCancel gives up.
         */
        void showPermissionDialog(String msg, Activity context, DialogInterface.OnClickListener onClickCancel,
                                  DialogInterface.OnClickListener onClickOK);
    }
}
