package ctrip.foundation;

import android.content.Context;

/**
 * The app's fixed identity (ids and versions) and its live info provider, given once at start
 * and read through AppInfoConfig.
 */
public class FoundationLibConfig {

    private static String appId;
    private static String versionName;
    private static String innerVersionCode;
    private static String systemCode;
    private static String appName;
    private static String sourceId;

    private static BaseInfoProvider baseInfoProvider;

    /**
     * The package name is part of the call but is read from the context where needed.
     */
    public static void init(Context context, String appId, String packageName, String versionName,
                            String innerVersionCode, String systemCode, String appName, String sourceId,
                            BaseInfoProvider provider) {
        FoundationContextHolder.setContext(context);
        FoundationLibConfig.appId = appId;
        FoundationLibConfig.versionName = versionName;
        FoundationLibConfig.innerVersionCode = innerVersionCode;
        FoundationLibConfig.systemCode = systemCode;
        FoundationLibConfig.appName = appName;
        FoundationLibConfig.sourceId = sourceId;
        baseInfoProvider = provider;
    }

    public static BaseInfoProvider getBaseInfoProvider() {
        return baseInfoProvider;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static String getInnerVersionCode() {
        return innerVersionCode;
    }

    public static String getSystemCode() {
        return systemCode;
    }

    public static String getAppName() {
        return appName;
    }

    public static String getSourceId() {
        return sourceId;
    }
}
