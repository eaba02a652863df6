package ctrip.android.map.util;

/** The card panel heights a business may give the Baidu and Google map views; none means the views' defaults. */
public class CTMapSlidingPanelConfig {
    private static HeightConfig sBaiduMapHeightConfig;
    private static HeightConfig sGoogleMapHeightConfig;

    public interface HeightConfig {
        boolean ignoreAnchored();

        float getAnchoredPoint();

        float getExpandedHeight();
    }

    public static HeightConfig getBaiduMapHeightConfig() {
        return sBaiduMapHeightConfig;
    }

    public static HeightConfig getGoogleMapHeightConfig() {
        return sGoogleMapHeightConfig;
    }
}
