package ctrip.android.basebusiness.env;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import ctrip.foundation.FoundationContextHolder;

/**
 * What kind of package this build is: a developer's debuggable build (DEV) or one made by the
 * delivery pipeline (MCD), which is a release package when it is built for production.
 */
public class Package {

    public static boolean isDEVPackage() {
        return (FoundationContextHolder.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isMCDPackage() {
        return !isDEVPackage();
    }

    public static boolean isMCDReleasePackage() {
        return isMCDPackage() && Env.getOriginalEnvType() == Env.eNetworkEnvType.PRD;
    }

    /**
     * True while the package runs under an automated test harness.
     */
    public static boolean isAutomationPackage() {
        return ActivityManager.isRunningInTestHarness();
    }

    /**
     * The version name shown to users, "" when it cannot be read.
     */
    public static String appDislayVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
