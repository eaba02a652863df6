/*
 * Opens the private SharedPreferences file holding the package download history, through the
 * foundation's app context.
 */
package ctrip.android.pkg.util;

import android.content.Context;
import android.content.SharedPreferences;

import ctrip.foundation.FoundationContextHolder;

public class PackageCacheUtil {

    public static SharedPreferences getPackageDownloaderSP() {
        return FoundationContextHolder.getContext().getSharedPreferences("PackageDownloader", Context.MODE_PRIVATE);
    }
}
