package com.ctrip.ubt.mobile.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the gzipped package of a frame for the collector, which holds the same key.
 */
public class AESCipherUtil {
    public static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    public static final byte[] KEY = "ubt.mobile.key16".getBytes();
    public static final byte[] IV = "ubt.mobile.iv.16".getBytes();

    public static byte[] encrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher.doFinal(data);
    }
}
