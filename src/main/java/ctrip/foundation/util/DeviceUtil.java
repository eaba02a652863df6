/*
 * Reads device facts from Build constants, system services and the file system, reaching the
 * context through FoundationContextHolder on each call, so that holder must be set before any
 * method that needs a context. Id and hardware lookups run inside try blocks and turn any failure
 * into an empty string, while the screen, density and tablet methods have no such guard.
 * getDeviceID chains the IMEI and Android ID lookups, and the CPU checks share one lowercased
 * primary-ABI string.
 */
package ctrip.foundation.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;

import ctrip.foundation.FoundationContextHolder;

/**
 * Device facts: ids, model, screen, CPU and install state. Values the system refuses (missing
 * permission) come back as "".
 */
public class DeviceUtil {

    /**
     * Read fresh each time rather than cached, so a context set later is picked up; while it is
     * null, the guarded methods return "" and the unguarded ones throw.
     */
    private static Context context() {
        return FoundationContextHolder.getContext();
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getTelePhoneIMEI() {
        try {
            TelephonyManager manager = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            // Without phone-state permission the system throws a SecurityException, which the
            // catch turns into "".
            return StringUtil.getUnNullString(manager.getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getTelePhoneIMSI() {
        try {
            TelephonyManager manager = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            return StringUtil.getUnNullString(manager.getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidID() {
        try {
            return StringUtil.getUnNullString(Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The IMEI where the system gives it, else the Android ID.
     */
    public static String getDeviceID() {
        String imei = getTelePhoneIMEI();
        // An IMEI that is refused or missing arrives here as "", so the length test falls through
        // to the Android ID.
        return imei.length() > 0 ? imei : getAndroidID();
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSerialNum() {
        try {
            // From Android 8 Build.getSerial is read, which needs phone-state permission; earlier
            // releases expose the plain Build.SERIAL field.
            return StringUtil.getUnNullString(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The Wi-Fi MAC as "aa:bb:cc:dd:ee:ff", read from the wlan0 interface.
     */
    @SuppressLint("HardwareIds")
    public static String getMacAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the Wi-Fi interface named wlan0 is used; every other interface is skipped.
                if (!"wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    continue;
                }
                byte[] bytes = networkInterface.getHardwareAddress();
                if (bytes == null) {
                    // A wlan0 without a hardware address ends the search, so the method returns ""
                    // rather than trying other interfaces.
                    break;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : bytes) {
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    // Formatting a Byte with %x uses its unsigned value, so the byte -86 prints as
                    // "aa" and 10 as "0a".
                    builder.append(String.format("%02x", b));
                }
                return builder.toString();
            }
        } catch (Exception e) {
            // no readable interface
        }
        return "";
    }

    public static String getMac() {
        return getMacAddress();
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getProductName() {
        return Build.PRODUCT;
    }

    public static int getSDKVersionInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The system HTTP user agent, e.g. "Dalvik/2.1.0 (Linux; U; Android 9; ...)".
     */
    public static String getUserAgent() {
        return StringUtil.getUnNullString(System.getProperty("http.agent"));
    }

    public static boolean isAppOnForeground() {
        return AppInfoUtil.isAppOnForeground();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getPixelFromDip(float dip) {
        // Rounds to the nearest pixel: 10 dip at density 1.5 gives 15, and 3 dip at density 2.75
        // gives 8.25, rounded to 8.
        return Math.round(dip * context().getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth() {
        return context().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return context().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Width and height in pixels.
     */
    public static int[] getScreenSize(DisplayMetrics metrics) {
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system has no such dimension, and the height is then
        // reported as 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isTablet() {
        // Only the size bits of screenLayout are compared, so large and xlarge screens count as
        // tablets and normal or small ones do not.
        return (context().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * True where an su binary is on one of the usual paths.
     */
    public static boolean isRoot() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su"};
        for (String path : paths) {
            // The first path that exists decides; the file is only checked for existence, not run.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmulator() {
        // Any single match among these build strings is enough.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk");
    }

    public static boolean isARMCPU(Context context) {
        // Both "armeabi-v7a" and "arm64-v8a" start with "arm", so 32- and 64-bit ARM devices both
        // count.
        return primaryAbi().startsWith("arm");
    }

    public static boolean isX86CPU(Context context) {
        return primaryAbi().startsWith("x86");
    }

    private static String primaryAbi() {
        // From Android 5 the first supported ABI is the preferred one; lowercasing lets the
        // callers' prefix checks ignore case.
        String abi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
        return StringUtil.getUnNullString(abi).toLowerCase();
    }
}
