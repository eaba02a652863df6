package ctrip.foundation.util;

/**
 * Null-safe string helpers.
 */
public class StringUtil {

    public static boolean emptyOrNull(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean emptyOrNull(String[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(String str) {
        return emptyOrNull(str);
    }

    /**
     * Two nulls are equal; null and a string are not.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static String getUnNullString(String str) {
        return str == null ? "" : str;
    }

    /**
     * The items' string forms with the separator between them, e.g. [a, b] and "," give "a,b".
     */
    public static String join(Object[] items, String separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(items[i]);
        }
        return builder.toString();
    }

    /**
     * Replaces every occurrence of the literal text; a null source stays null.
     */
    public static String replaceStr(String src, String from, String to) {
        return src == null ? null : src.replace(from, to);
    }

    public static int toInt(String str) {
        return toInt(str, 0);
    }

    /**
     * The trimmed decimal value, or the default when the text is null or not a number.
     */
    public static int toInt(String str, int defaultValue) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
