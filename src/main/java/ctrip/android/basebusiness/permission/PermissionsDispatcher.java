package ctrip.android.basebusiness.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks and requests runtime permissions. The answer of a request goes to the activity's
 * onRequestPermissionsResult.
 */
public class PermissionsDispatcher {

    private static final String SETTING_DIALOG_MESSAGE = "缺少必要的权限，请在设置中开启";

    /**
     * Tells listener whether all permissions are held. When some are not, it calls
     * onShowRequestPermissionRationale so the caller can request them; when showSettingDialog is set
     * and the user refused them before, it shows the configured dialog instead, whose OK opens the
     * app's system settings and whose cancel reports onPermissionsDenied.
     */
    public static void checkPermissions(final Activity activity, final int requestCode, final PermissionListener listener,
                                        boolean showSettingDialog, final String... permissions) {
        final int[] grantResults = new int[permissions.length];
        try {
            boolean allGranted = true;
            boolean showRationale = false;
            for (int i = 0; i < permissions.length; i++) {
                grantResults[i] = ContextCompat.checkSelfPermission(activity, permissions[i]);
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
                }
            }
            if (allGranted) {
                listener.onPermissionsGranted(requestCode, grantResults, permissions);
                return;
            }
            PermissionConfig.PermissionConfigInterface dialog = PermissionConfig.getPermissionConfigInterface();
            if (showSettingDialog && showRationale && dialog != null) {
                dialog.showPermissionDialog(SETTING_DIALOG_MESSAGE, activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        listener.onPermissionsDenied(requestCode, grantResults, permissions);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                });
                return;
            }
            listener.onShowRequestPermissionRationale(requestCode, showRationale, permissions);
        } catch (Exception e) {
            listener.onPermissionsError(requestCode, grantResults, e.getMessage(), permissions);
        }
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
