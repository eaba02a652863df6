/*
 * Holds static share settings: an item cap of five, a list of map key strings, and a zero default
 * flag value.
 */
package ctrip.business.share;

public final class ShareConstants {
    private static int maxItems = 5;
    private static String[] itemKeys = {
            "image",
            "item",
            "sharetype",
            "position",
    };
    public static int defaultFlags = 0;
}
