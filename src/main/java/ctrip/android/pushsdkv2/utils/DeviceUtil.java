/*
 * Decides which vendor push channel the device can use. The Huawei/Honor and Xiaomi checks combine
 * Build.BRAND with the presence and version code of a vendor system package, and they return false
 * on any failure. The Meizu, Oppo, Vivo and Google checks leave the decision to each vendor SDK or
 * to Play Services. The brand, read once when the class loads, is the only state the methods
 * share.
 */
package ctrip.android.pushsdkv2.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.coloros.mcssdk.PushManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.vivo.push.PushClient;

import java.lang.reflect.Method;

public class DeviceUtil {

    /**
     * Comparisons against this ignore case, so "HUAWEI" and "Honor" both match.
     */
    private final static String Brand = Build.BRAND;
    private final static String HUAWEI = "huawei";
    private final static String HONOR = "honor";
    private final static String XIAOMI = "xiaomi";

    public static boolean isHWDevice(Context context) {
        if (HUAWEI.equalsIgnoreCase(Brand) || HONOR.equalsIgnoreCase(Brand)) {
            boolean res = false;
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.huawei.hwid", 0);
                // SystemProperties is a hidden platform class, so it is reached by reflection. A
                // missing package or a non-numeric property value throws, and the catch below
                // turns that into false.
                Class systemProperties = Class.forName("android.os.SystemProperties");
                Method getMethod = systemProperties.getDeclaredMethod("get", String.class);
                Object apiLevelValue = getMethod.invoke(systemProperties, "ro.build.hw_emui_api_level");
                int emuiApiLevel = Integer.parseInt((String) apiLevelValue);
                // All three conditions must hold. For example, an EMUI API level of 8 returns
                // false whatever the package version code is.
                if (packageInfo != null && emuiApiLevel >= 9 && packageInfo.versionCode > 20401300) {
                    res = true;
                }
            } catch (Throwable e) {
                res = false;
            }
            return res;
        } else return false;
    }

    public static boolean isXMDevice(Context context) {
        if (XIAOMI.equalsIgnoreCase(Brand)) {
            boolean res = false;
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo("com.xiaomi.xmsf", 0);
                if (pi != null && pi.versionCode >= 105) {
                    res = true;
                }
            } catch (Throwable e) {
                res = false;
            }
            return res;
        } else return false;
    }

    public static boolean isMZDevice(Context context) {
        // Brand detection is left entirely to the Meizu SDK.
        return MzSystemUtils.isBrandMeizu();
    }

    public static boolean isOppoDevice(Context context) {
        return PushManager.isSupportPush(context);
    }

    public static boolean isViVoDevice(Context context) {
        return PushClient.getInstance(context).isSupport();
    }

    public static boolean isGoogle(Context context) {
        // Only ConnectionResult.SUCCESS counts; any other status, such as a service that needs an
        // update, gives false.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

}
