/*
 * Holds one static CTMapInfoProvider that CMapView reads when building its map; until init is
 * called, or after init with null, both getters return null.
 */
package ctrip.android.map;

import java.util.ArrayList;

public class CTMapConfig {

    private static CTMapInfoProvider mInfoProvider;

    public static void init(CTMapInfoProvider infoProvider) {
        mInfoProvider = infoProvider;
    }

    public static String getLocaleCode() {
        if (mInfoProvider != null) {
            return mInfoProvider.getLocaleCode();
        }
        return null;
    }

    public static ArrayList<String> getGoogleKeys() {
        if (mInfoProvider != null) {
            return mInfoProvider.getGoogleKeys();
        }
        return null;
    }
}
