package ctrip.android.pkg;

/**
 * The host app's package settings, given at start.
 */
public class PackageConfig {
    private static InstallProvider installProvider;

    public static void init(InstallProvider provider) {
        installProvider = provider;
    }
}
