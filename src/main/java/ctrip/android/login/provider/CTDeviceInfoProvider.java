/*
 * Holds one process-wide source of device information and passes both getters through to it. The
 * source is injected through setIDeviceInfoProvider. Until one is set, or after null is set, both
 * getters return null instead of device data.
 */
package ctrip.android.login.provider;

import java.util.Map;

import org.json.JSONObject;

public class CTDeviceInfoProvider {

    /**
     * Static and shared by every caller. The last value passed to the setter replaces any earlier
     * one.
     */
    private static IDeviceInfoProvider iDeviceInfoProvider;

    /**
     * 获取DeviceJsonObject
     */
    public static JSONObject getDeviceInfo() {
        if (iDeviceInfoProvider == null) return null;
        return iDeviceInfoProvider.getDeviceInfo();
    }

    /**
     * 获取DeviceInfoMap
     */
    public static Map<String, String> getDeviceInfoMap() {
        if (iDeviceInfoProvider == null) return null;
        return iDeviceInfoProvider.getDeviceInfoMap();
    }

    public static void setIDeviceInfoProvider(IDeviceInfoProvider iDeviceInfoProvider) {
        CTDeviceInfoProvider.iDeviceInfoProvider = iDeviceInfoProvider;
    }

    public interface IDeviceInfoProvider {

        JSONObject getDeviceInfo();

        Map<String, String> getDeviceInfoMap();
    }
}
