package ctrip.foundation.config;

import java.util.Locale;

import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.util.DeviceUtil;

/**
 * The app and user values that go into every request head: the fixed ones given to
 * FoundationLibConfig.init and the live ones from its BaseInfoProvider.
 */
public class AppInfoConfig {

    public static String getAppId() {
        return FoundationLibConfig.getAppId();
    }

    public static String getAppVersionName() {
        return FoundationLibConfig.getVersionName();
    }

    public static String getAppInnerVersionCode() {
        return FoundationLibConfig.getInnerVersionCode();
    }

    public static String getSystemCode() {
        return FoundationLibConfig.getSystemCode();
    }

    public static String getSourceId() {
        return FoundationLibConfig.getSourceId();
    }

    /**
     * The two-letter ISO 639 code of the device language, e.g. "zh".
     */
    public static String getAppLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The system user agent followed by the app name and version, as "<agent>_<appName>_<versionName>".
     */
    public static String getAppUserAgent() {
        return DeviceUtil.getUserAgent() + "_" + FoundationLibConfig.getAppName() + "_" + FoundationLibConfig.getVersionName();
    }

    public static String getUserId() {
        return FoundationLibConfig.getBaseInfoProvider().getUserId();
    }

    public static String getUserAuth() {
        return FoundationLibConfig.getBaseInfoProvider().getUserAuth();
    }

    public static String getUserSAuth() {
        return FoundationLibConfig.getBaseInfoProvider().getUserSAuth();
    }

    public static String getClientId() {
        return FoundationLibConfig.getBaseInfoProvider().getClientID();
    }

    public static String getDeviceId() {
        return FoundationLibConfig.getBaseInfoProvider().getDeviceId();
    }
}
