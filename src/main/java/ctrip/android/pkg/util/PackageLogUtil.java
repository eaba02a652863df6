/*
 * Writes package messages to the debug log under the PackageLog tag.
 */
package ctrip.android.pkg.util;

import ctrip.foundation.util.LogUtil;

public class PackageLogUtil {

    public static void xlgLog(String message) {
        LogUtil.d("PackageLog", message);
    }
}
