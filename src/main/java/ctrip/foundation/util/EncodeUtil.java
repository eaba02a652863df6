package ctrip.foundation.util;

import android.content.Context;
import android.util.Log;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The payload cipher of the SOTP protocol (handle type 2), the encrypted SOA HTTP body
 * (X-Encrypt-Version: 1) and the encoded reports: AES-128 in CBC mode with PKCS#5 padding
 * under the fixed app key APP_KEY (its 16 ASCII bytes). Encode gives a fresh random 16-byte IV
 * followed by the cipher text; Decode reads the same layout. Servers that talk to this app use
 * the same key and layout. A failure gives an empty array.
 */
public class EncodeUtil {

    private static final String TAG = "EncodeUtil";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String APP_KEY = "weltarex-bus-key";
    private static final int IV_LENGTH = 16;

    private static final SecretKeySpec key = new SecretKeySpec(APP_KEY.getBytes(Charset.forName("US-ASCII")), "AES");
    private static final SecureRandom random = new SecureRandom();

    private static boolean debug;

    /**
     * In a debug package a failed Encode or Decode is written to the log with its cause. The
     * cipher itself is the same in every package, so test servers read both.
     */
    public static void setInfo(boolean isDebug, Context context) {
        debug = isDebug;
    }

    public static byte[] Encode(byte[] data) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data);
            byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            return result;
        } catch (Exception e) {
            fail("Encode", e);
            return new byte[0];
        }
    }

    public static byte[] Decode(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, IV_LENGTH));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (Exception e) {
            fail("Decode", e);
            return new byte[0];
        }
    }

    private static void fail(String what, Exception e) {
        if (debug) {
            Log.e(TAG, what + " failed", e);
        }
    }
}
