/*
 * Exposes device, screen and identifier facts to JavaScript as the constants of a module named
 * Device. Screen width and height are raw pixels from the React context's display metrics. The
 * status bar and soft menu heights are converted to density-independent units.
 * getSoftMenuBarHeight compares the real display height, read through reflection, with the app's
 * usable height.
 */
package ctrip.android.reactnative.packages;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.PermissionChecker;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import ctrip.android.reactnative.CRNConfig;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class CRNDeviceEnv extends ReactContextBaseJavaModule {

    public CRNDeviceEnv(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "Device";
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put("deviceType", Build.BRAND + "_" + DeviceUtil.getDeviceModel());
        constants.put("deviceBrand", DeviceUtil.getDeviceBrand());
        constants.put("deviceManufacturer", Build.MANUFACTURER);
        // deviceName is added only when the BLUETOOTH permission is granted, so JavaScript may
        // find the key missing; with permission but no adapter it is an empty string.
        if (PermissionChecker.checkSelfPermission(FoundationContextHolder.context, "android.permission.BLUETOOTH") == PermissionChecker.PERMISSION_GRANTED) {
            constants.put("deviceName", BluetoothAdapter.getDefaultAdapter() == null ? "" : BluetoothAdapter.getDefaultAdapter().getName());
        }

        // Reports the API level, not the release name, for example Android_28.
        constants.put("osVersion", "Android_" + Build.VERSION.SDK_INT);
        DisplayMetrics displayMetrics = getReactApplicationContext().getResources().getDisplayMetrics();
        constants.put("screenWidth", displayMetrics.widthPixels);
        constants.put("screenHeight", displayMetrics.heightPixels);

        constants.put("isJailBreak", DeviceUtil.isRoot());
        constants.put("imei", DeviceUtil.getTelePhoneIMEI());
        constants.put("imsi", DeviceUtil.getTelePhoneIMSI());
        constants.put("deviceInfo", CRNConfig.getContextConfig().getDeviceInfo());
        constants.put("isPad", DeviceUtil.isTablet());
        constants.put("androidID", DeviceUtil.getAndroidID());
        constants.put("serialNum", DeviceUtil.getSerialNum());

        int statusHeight = DeviceUtil.getStatusBarHeight(getReactApplicationContext());
        float density = displayMetrics.density;

        // Divides pixels by density to get dp, for example 72 px at density 3.0 gives 24; a zero
        // or negative height or density leaves the raw value unchanged.
        if (statusHeight > 0 && density > 0) {
            statusHeight = (int) (statusHeight / density);
        }

        constants.put("statusHeight", statusHeight);
        constants.put("softMenuHeight", getSoftMenuBarHeight());

        return constants;
    }

    /**
     * Returns the bottom inset in dp as real display height minus usable height, floored at zero;
     * for example real 2340 px, usable 2214 px and density 3 give 780 - 738 = 42.
     */
    private float getSoftMenuBarHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        dm.setTo(FoundationContextHolder.getContext().getResources().getDisplayMetrics());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = ((WindowManager) FoundationContextHolder.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // getRealMetrics is called reflectively and any failure is ignored, leaving dm as the
            // copy of the resource metrics, so both heights then come from ordinary display
            // metrics.
            try {
                Method mGetRawH = Display.class.getMethod("getRealMetrics", new Class[]{DisplayMetrics.class});
                mGetRawH.invoke(display, dm);
            } catch (InvocationTargetException e) {

            } catch (IllegalAccessException e) {

            } catch (NoSuchMethodException e) {

            }
        }
        float screenHeight = getRealHeight(dm);

        DisplayMetrics dm1 = getReactApplicationContext().getResources().getDisplayMetrics();
        int h1 = dm1.heightPixels;

        Display display = ((WindowManager) FoundationContextHolder.getContext().getSystemService(Service.WINDOW_SERVICE)).getDefaultDisplay();
        // Overwriting dm here only matters for its density, which divides h1; screenHeight was
        // already taken from the real metrics above.
        display.getMetrics(dm);

        return Math.max(0, screenHeight - h1 / dm.density);
    }

    private float getRealHeight(DisplayMetrics metrics) {
        return metrics.heightPixels / metrics.density;
    }
}
