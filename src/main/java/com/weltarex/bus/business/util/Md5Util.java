package com.weltarex.bus.business.util;

import ctrip.foundation.util.MD5;

/**
 * The request signs: md5(md5(fields + salt)), each step 32 lower-case hex digits.
 */
public class Md5Util {

    public static String md5(String text) {
        return MD5.hex(text);
    }
}
