/*
 * appendString joins the fields in the map's insertion order, and getMD5 hashes that text, so the
 * caller's order decides the sign.
 */
package ctrip.android.view.slideviewlib.util;

import java.util.LinkedHashMap;
import java.util.Map;

import ctrip.foundation.util.MD5;

/**
 * The captcha requests' sign: the MD5 of their fields joined as key=value&key=value.
 */
public class MD5Util {

    public static String getMD5(String text) {
        return MD5.hex(text);
    }

    public static String appendString(LinkedHashMap<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The first pair has no "&" before it: {a=1, b=2} becomes "a=1&b=2". A null value is
            // written as "null".
            builder.append(builder.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }
}
