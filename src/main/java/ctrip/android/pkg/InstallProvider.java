package ctrip.android.pkg;

import java.io.InputStream;

/**
 * What the host app does with packages that are not unpacked into a work folder: bundles and
 * hotfixes.
 */
public interface InstallProvider {
    boolean installBundle(String path, String bundleId);

    String getBundleOriginalApkPath(String bundleId);

    int installHotfix(String dynCodeConfig, InputStream pathInputStream);
}
