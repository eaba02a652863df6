/*
 * Builds and slices byte arrays and packs an int into four big-endian bytes and back again. The
 * input arrays are never modified.
 */
package ctrip.business.util;

import java.util.Arrays;

/**
 * Byte array helpers for the SOTP frames.
 */
public class ListUtil {

    public static byte[] combineByteArr(byte[] first, byte[] second) {
        // Always returns a new array; for example, [1,2] and [3] give [1,2,3].
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    public static byte[] subByteArr(byte[] data, int start, int length) {
        // If start + length runs past the end of data, copyOfRange pads the result with zero bytes
        // rather than throwing.
        return Arrays.copyOfRange(data, start, start + length);
    }

    public static byte[] subByteArr(byte[] data, int start) {
        return Arrays.copyOfRange(data, start, data.length);
    }

    /**
     * Four bytes, the highest first.
     */
    public static byte[] toBytes(int value) {
        // For example, 258 gives {0, 0, 1, 2}.
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    public static int fromByteArray(byte[] bytes) {
        // The & 0xFF masks stop a negative byte from being sign-extended. The method reads only
        // the first four bytes and reverses toBytes, so {0, 0, 1, 2} gives 258.
        return (bytes[0] & 0xFF) << 24 | (bytes[1] & 0xFF) << 16 | (bytes[2] & 0xFF) << 8 | (bytes[3] & 0xFF);
    }
}
