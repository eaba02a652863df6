package ctrip.android.pushsdk.daemon;

import android.os.Build;

/**
 * Tells whether this device lets a daemon restart the push service.
 */
public class DeviceTypeManager {

	/**
	 * From Android 8.0 (API 26) a service can't be started from the background, so the daemon runs
	 * on older systems only.
	 */
	public static boolean IsDeviceAllowedDaemonProccess() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
	}
}
