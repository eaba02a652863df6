/*
 * Makes the status bar transparent and switches its icons between dark and light, using system
 * flags on newer Android and reflection-based vendor window APIs elsewhere. initDarkModeSupport
 * should run first, because it sets darkIconSupported; without it, setStatusBarDarkMode only
 * records the requested mode. setStatusBarDarkMode tries two vendor paths in turn and falls back
 * to the standard light-status-bar flag only when both fail. setTransparentStatusBar overwrites
 * the decor view's system UI flags, so calling it after setStatusBarDarkMode on Lollipop and later
 * drops the light-status-bar flag.
 */
package com.weltarex.bus.business.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Description: 和状态栏深浅颜色相关
 */

public class StatusBarDarkMode {
  /**
   * Last mode requested through setStatusBarDarkMode, stored even when it could not be applied.
   */
  public static boolean darkModeEnabled;
  public static boolean darkIconSupported;

  /**
   * On Lollipop through API 22 the flag becomes true only if a vendor check passes; otherwise it
   * keeps its previous value.
   */
  public static void initDarkModeSupport(Window window) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      darkIconSupported = true;
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      if (supportsMeizuDarkMode(window) || supportsMiuiDarkMode(window)) {
        darkIconSupported = true;
      }
    } else {
      darkIconSupported = false;
    }

  }

  /**
   * Probe only: returns true when the manufacturer string matches and both the flag field and the
   * setExtraFlags method resolve by reflection. Nothing is invoked.
   */
  static boolean supportsMiuiDarkMode(Window window) {
    if (!"Xiaomi".equals(Build.MANUFACTURER)) {
      return false;
    }

    Class<? extends Window> clazz = window.getClass();
    try {
      Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
      Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
      Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);

      return true;
    } catch (Exception ignored) {
      return false;
    }
  }

  /**
   * Probe only: requires a hasSmartBar method on Build and both hidden fields on LayoutParams.
   */
  static boolean supportsMeizuDarkMode(Window window) {
    try {
      Build.class.getMethod("hasSmartBar");
    } catch (final NoSuchMethodException un) {
      return false;
    }
    WindowManager.LayoutParams lp = window.getAttributes();
    try {
      Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
      Field meizuFlags2 = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  /**
   * 通过设置全屏，设置状态栏透明
   */
  @SuppressLint("ObsoleteSdkInt")
  public static void setTransparentStatusBar(Activity activity) {
    // Activities whose class name contains "WelcomeActivity" keep their own status bar setup.
    if (activity.getClass().getName().contains("WelcomeActivity")) {
      return;
    }

    // The layout flags let content draw under the status bar, which is then painted transparent.
    // KitKat gets a translucent bar instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = activity.getWindow();
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      View mDecorView = window.getDecorView();
      int mOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
      mDecorView.setSystemUiVisibility(mOption);

      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(Color.TRANSPARENT);

    } else {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        Window window = activity.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            , WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      }
    }
  }

  public static void setStatusBarDarkMode(Window window, boolean darkmode) {
    if (window == null) {
      return;
    }

    darkModeEnabled = darkmode;

    if (darkIconSupported) {
      // Because of short-circuit order, the default path runs only if both vendor calls fail, so
      // on a device where a vendor call succeeds the standard flag is not touched.
      if (!setMiuiDarkMode(window, darkmode) && !setMeizuDarkMode(window, darkmode)) {
        setDefaultDarkMode(window, darkmode);
      }
    }
  }

  private static boolean setMiuiDarkMode(Window window, boolean darkmode) {
    if (window == null) {
      return false;
    }
    Class<? extends Window> clazz = window.getClass();
    try {
      int darkModeFlag = 0;
      Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
      Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
      darkModeFlag = field.getInt(layoutParams);
      Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
      // setExtraFlags takes a value and a mask: the mask limits the change to the dark-mode bit,
      // and the value either sets or clears it.
      extraFlagField.invoke(window, darkmode ? darkModeFlag : 0, darkModeFlag);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  private static boolean setMeizuDarkMode(Window window, boolean darkmode) {
    WindowManager.LayoutParams lp = window.getAttributes();
    try {
      Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
      Field meizuFlags2 = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
      meizuFlags.setAccessible(true);
      meizuFlags2.setAccessible(true);
      int darkFlag = meizuFlags.getInt(null);
      // Sets or clears the dark-icon bit in the window's own flag field while leaving other bits
      // alone, then reapplies the attributes so the change takes effect.
      int oldFlags = meizuFlags2.getInt(lp);
      if (darkmode) {
        meizuFlags2.setInt(lp, oldFlags | darkFlag);
      } else {
        meizuFlags2.setInt(lp, (~darkFlag) & oldFlags);
      }
      window.setAttributes(lp);
      meizuFlags.setAccessible(false);
      meizuFlags2.setAccessible(false);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * @return 是否设置成功
   */
  @SuppressLint("ObsoleteSdkInt")
  private static boolean setDefaultDarkMode(Window window, boolean darkmode) {
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      window.setStatusBarColor(Color.TRANSPARENT);
    }
    View decorView = window.getDecorView();
    int systemUiVisibility = decorView.getSystemUiVisibility();
    // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR asks for dark icons on a light bar, and clearing it returns
    // to light icons.
    if (darkmode) {
      systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
    } else {
      systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
    }
    decorView.setSystemUiVisibility(systemUiVisibility);
    View contentView = window.findViewById(Window.ID_ANDROID_CONTENT);
    if (contentView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      contentView.setForeground(null);
    }
    // The result reports only whether a reflective setStatusBarIconColor method existed and ran.
    // The flag change above happens either way, and the caller ignores the result.
    Class<? extends Window> clazz = window.getClass();
    boolean result = false;
    try {
      Method setStatusBarIconColor = clazz.getMethod("setStatusBarIconColor", int.class);

      setStatusBarIconColor.invoke(window, darkmode ? Color.BLACK : Color.WHITE);
      result = true;
    } catch (Exception e) {
    }
    return result;
  }

}
