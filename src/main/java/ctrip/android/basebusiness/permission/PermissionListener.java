package ctrip.android.basebusiness.permission;

/**
 * Answer of {@link PermissionsDispatcher#checkPermissions}. Exactly one method is called per check.
 */
public interface PermissionListener {

    /**
     * Every permission is held; grantResults are all PERMISSION_GRANTED.
     */
    void onPermissionsGranted(int requestCode, int[] grantResults, String... permissions);

    /**
     * The user declined to open the settings for permissions that are not held.
     */
    void onPermissionsDenied(int requestCode, int[] grantResults, String... permissions);

    /**
     * Some permissions are not held and may be requested. showRationale is true when the user
     * refused them before, so an explanation should be given.
     */
    void onShowRequestPermissionRationale(int requestCode, boolean showRationale, String... permissions);

    /**
     * The check itself failed; exceptionComment tells why.
     */
    void onPermissionsError(int requestCode, int[] grantResults, String exceptionComment, String... permissions);
}
