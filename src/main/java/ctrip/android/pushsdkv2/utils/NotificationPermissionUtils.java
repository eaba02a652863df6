/*
 * Reports whether the app may post notifications, choosing a strategy by API level. On API 24 and
 * later it calls NotificationManager.areNotificationsEnabled by reflection. On API 19 to 23 it
 * queries the AppOpsManager OP_POST_NOTIFICATION operation by reflection, and below 19 it assumes
 * true. Every uncertain path leans towards true: a null context, a missing service or a caught
 * reflection failure all report notifications as allowed.
 */
package ctrip.android.pushsdkv2.utils;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 通知权限判断
 */
public class NotificationPermissionUtils {

    private static final String ARE_NOTIFICATIONS_ENABLED = "areNotificationsEnabled";
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    /**
     * 判断通知权限状态
     *
     * @return true:允许通知 false:禁止通知
     */
    public static boolean areNotificationsEnabled(Context context) {
        // A null context cannot be queried, so the caller is told notifications are allowed rather
        // than blocked.
        if (context == null) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return areNotificationsEnabledIn24(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return areNotificationsEnabledInKitKat(context);
        } else {
            return areNotificationsEnabledInBase();
        }
    }

    private static boolean areNotificationsEnabledIn24(Context context) {
        // A null NotificationManager also falls through to the permissive default.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return true;
        }
        try {
            Method method = NotificationManager.class.getMethod(ARE_NOTIFICATIONS_ENABLED);
            // The returned Boolean is unboxed. The checked reflection exceptions are logged and
            // fall through to true below.
            return (Boolean) method.invoke(manager);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean areNotificationsEnabledInKitKat(Context context) {
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        boolean useAble = true;
        try {
            Class appOpsClass = Class.forName(AppOpsManager.class.getName());
            // checkOpNoThrow and the OP_POST_NOTIFICATION constant are hidden on these API levels,
            // which is why they are looked up by reflection rather than called directly.
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
            // The field is static, so the argument passed to get is ignored and the constant's int
            // value is read.
            int value = (int) opPostNotificationValue.get(Integer.class);
            // Only MODE_ALLOWED counts as enabled; any other mode, such as MODE_IGNORED, gives
            // false.
            useAble = ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException | InvocationTargetException | IllegalAccessException | RuntimeException e) {
            // 反射失败时视为允许通知
        }
        return useAble;
    }

    private static boolean areNotificationsEnabledInBase() {
        return true;
    }
}
