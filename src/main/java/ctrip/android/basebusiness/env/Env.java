package ctrip.android.basebusiness.env;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import ctrip.foundation.FoundationContextHolder;

/**
 * The server environment the app talks to. It is set per build by the manifest's
 * {@code <meta-data android:name="ENV_TYPE" android:value="FAT|UAT|BAOLEI|PRD"/>}; without it the
 * app talks to production (PRD).
 */
public class Env {

    private static eNetworkEnvType originalEnvType;

    public enum eNetworkEnvType {
        FAT("FAT"),
        UAT("UAT"),
        BAOLEI("Baolei"),
        PRD("PRD");

        private final String name;

        eNetworkEnvType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * The environment the package was built for, read once from the manifest.
     */
    public static synchronized eNetworkEnvType getOriginalEnvType() {
        Context context = FoundationContextHolder.getContext();
        if (originalEnvType == null && context != null) {
            originalEnvType = eNetworkEnvType.PRD;
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                String type = info.metaData == null ? null : info.metaData.getString("ENV_TYPE");
                if (type != null) {
                    originalEnvType = eNetworkEnvType.valueOf(type);
                }
            } catch (Exception e) {
                // No manifest entry that names a type: production.
            }
        }
        // Before the application has set its context there is no manifest to read yet.
        return originalEnvType == null ? eNetworkEnvType.PRD : originalEnvType;
    }

    /**
     * The environment requests go to; the one the package was built for.
     */
    public static eNetworkEnvType getNetworkEnvType() {
        return getOriginalEnvType();
    }

    public static boolean isFAT() {
        return getNetworkEnvType() == eNetworkEnvType.FAT;
    }

    public static boolean isUAT() {
        return getNetworkEnvType() == eNetworkEnvType.UAT;
    }

    /**
     * The bastion environment: production data before a release goes out.
     */
    public static boolean isBaolei() {
        return getNetworkEnvType() == eNetworkEnvType.BAOLEI;
    }

    public static boolean isProductEnv() {
        return getNetworkEnvType() == eNetworkEnvType.PRD;
    }

    /**
     * Every environment but production.
     */
    public static boolean isTestEnv() {
        return !isProductEnv();
    }

    /**
     * A developer's package keeps its debug entry when it talks to production.
     */
    public static boolean canShowDebugViewForProductEnv() {
        return isProductEnv() && Package.isDEVPackage();
    }
}
