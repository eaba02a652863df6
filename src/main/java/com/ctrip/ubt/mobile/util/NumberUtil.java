/*
 * Reads and writes four-byte big-endian ints at an offset, and joins two arrays into a new one,
 * first then second.
 */
package com.ctrip.ubt.mobile.util;

/**
 * Big-endian ints and byte arrays for the collector's frames.
 */
public class NumberUtil {

    public static int decodeIntBigEndian(byte[] bytes, int offset) {
        // Masking with 0xff stops sign extension: bytes 00 00 01 FF give 511, not -1.
        return ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16)
                | ((bytes[offset + 2] & 0xff) << 8) | (bytes[offset + 3] & 0xff);
    }

    public static void encodeBigEndian(int value, byte[] bytes, int offset) {
        for (int i = 0; i < 4; i++) {
            bytes[offset + i] = (byte) (value >>> (24 - 8 * i));
        }
    }

    public static byte[] byteMerge(byte[] first, byte[] second) {
        byte[] merged = new byte[first.length + second.length];
        System.arraycopy(first, 0, merged, 0, first.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }
}
