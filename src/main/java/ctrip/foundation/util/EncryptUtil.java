package ctrip.foundation.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Reversible encryption of short texts kept on the device, such as a saved password: the
 * UTF-8 bytes go through EncodeUtil's cipher and come out as Base64 without line breaks.
 */
public class EncryptUtil {

    public static String encrypt(String text) {
        return Base64.encodeToString(EncodeUtil.Encode(text.getBytes(Charset.forName("UTF-8"))), Base64.NO_WRAP);
    }
}
