package com.meizu.cloud.pushsdk.util;

import android.os.Build;

/**
 * Stand-in for Meizu's Flyme push SDK (not served by any registry): whether this is a Meizu device,
 * by Build.BRAND.
 */
public class MzSystemUtils {

    public static boolean isBrandMeizu() {
        return "meizu".equalsIgnoreCase(Build.BRAND);
    }
}
