/*
 * Hashes text by encoding it as UTF-8, digesting it with MD5 and writing each of the 16 digest
 * bytes as two hex digits.
 */
package ctrip.foundation.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests.
 */
public class MD5 {

    /**
     * The MD5 of the UTF-8 text as 32 lower-case hex digits.
     */
    public static String hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // %02x pads to two digits and prints a negative byte as unsigned, so byte -1
                // becomes "ff" and byte 10 becomes "0a".
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
