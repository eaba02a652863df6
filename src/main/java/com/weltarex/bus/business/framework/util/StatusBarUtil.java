/*
 * Switches the color of the status bar icons between dark and light. Each public method first
 * calls two reflection-based vendor helpers whose failures are swallowed silently. When the
 * manufacturer matches, it then calls a third helper that changes decor view flags. Finally, on M
 * and later, it sets the system UI flags directly: dark sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, and
 * light leaves it out.
 */
package com.weltarex.bus.business.framework.util;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 描述：Android系统状态栏工具类
 */

public class StatusBarUtil {

    /**
     * 设置状态栏图标为深色
     *
     * @param activity
     */
    public static void setDarkStatusBar(Activity activity) {
        setMiuiDarkMode(activity, true);
        setMeizuDarkMode(activity, true);

        // The manufacturer string is compared ignoring case.
        if (Build.MANUFACTURER.equalsIgnoreCase("OPPO")) {
            setOppoDarkMode(activity, true);
        }

        // This replaces the whole flag set instead of OR-ing into it, so on M and later only these
        // flags remain, overwriting what the manufacturer-gated helper wrote.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //6.0及以上
            activity.getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }


    /**
     * 设置MIUI状态栏通知图标为深色
     * @param activity activity
     * @param dark 是否把状态栏文字及图标颜色设置为深色
     */
    private static void setMiuiDarkMode(@NonNull Activity activity, boolean dark) {
        try {
            Class clazz = activity.getWindow().getClass();
            // The vendor class and its flag are resolved by reflection; where they don't exist,
            // the exception falls into the empty catch and the window is left unchanged.
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            //只需通过miui的方法设置为深色或者非深色就可以
            extraFlagField.invoke(activity.getWindow(), dark ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {

        }
    }


    /**
     * 设置MEIZU 状态栏通知图标为深色
     *
     * @param activity activity
     * @param dark     是否设置为深色
     */
    private static void setMeizuDarkMode(@NonNull Activity activity, boolean dark) {
        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // Reads a private static bit and a private instance field of
            // WindowManager.LayoutParams; if either is absent, getDeclaredField throws and nothing
            // changes.
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            // Example: with value 0b0001 and bit 0b0100, dark gives 0b0101 and light gives 0b0001,
            // so the other bits are preserved.
            if (dark) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            // The modified params take effect only after they are handed back through
            // setAttributes.
            activity.getWindow().setAttributes(lp);
        } catch (Exception e) {

        }
    }

    /**
     * 设置状态栏图标为浅色
     *
     * @param activity
     */
    public static void setLightStatusBar(Activity activity) {
        setMiuiDarkMode(activity, false);
        setMeizuDarkMode(activity, false);

        if (Build.MANUFACTURER.equalsIgnoreCase("OPPO")) {
            setOppoDarkMode(activity, false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //6.0及以上
            activity.getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * 设置OPPO状态栏通知图标为深色
     *
     * @param activity activity
     */
    private static void setOppoDarkMode(@NonNull Activity activity, boolean dark) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The current visibility is read so that only one bit is toggled and the other flags are
        // kept.
        int vis = window.getDecorView().getSystemUiVisibility();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (dark) {
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (dark) {
                vis |= 0x00000010;
            } else {
                vis &= ~0x00000010;
            }
        }
        window.getDecorView().setSystemUiVisibility(vis);

    }
}
