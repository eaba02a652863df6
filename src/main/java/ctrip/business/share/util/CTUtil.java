package ctrip.business.share.util;

import android.content.Context;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.NetworkStateUtil;

/**
 * Helpers of the share module: its file folder, toasts, the network state.
 */
public class CTUtil {

    /** The folder for shared images, in the app's cache, which the FileProvider may hand out. */
    public static String getShareRootPath(Context context) {
        return context.getCacheDir().getAbsolutePath() + "/share/";
    }

    public static void mkShareDir(Context context) {
        new File(getShareRootPath(context)).mkdirs();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean checkNetworkState(Context context) {
        return NetworkStateUtil.checkNetworkState();
    }

    public static int getSDKVersionInt() {
        return DeviceUtil.getSDKVersionInt();
    }

    /** Copies and closes both streams; false when the copy fails. */
    public static boolean copyFile(InputStream in, OutputStream out) {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                in.close();
                out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
