package com.weltarex.bus.business.framework.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns request parameters into a URL-encoded query string, e.g. "a=1&b=x%20y".
 */
public class UrlParamsUtil {

    /**
     * One "key=value" pair per entry, both URL-encoded as UTF-8; a null value is sent empty.
     */
    public static List<String> convert(Map<String, String> params) {
        List<String> pairs = new ArrayList<String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            pairs.add(encode(entry.getKey()) + "=" + encode(entry.getValue()));
        }
        return pairs;
    }

    public static String build(List<String> pairs) {
        StringBuilder builder = new StringBuilder();
        for (String pair : pairs) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(pair);
        }
        return builder.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
