/*
 * Reads consecutive fixed-width fields from one byte array through a single cursor, so the calls
 * must repeat the writer's field order and widths exactly. readInt and readString both go through
 * readByteArr, which refuses to read past the end.
 */
package ctrip.business.handle;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Reads the fixed-width fields that SerializeWriter writes, in order. Strings lose the blanks they
 * were padded with; an empty number field reads as 0.
 */
public class SerializeReader {
    private final byte[] data;
    private final String charsetName;
    private int position = 0;

    public SerializeReader(byte[] data) {
        this(data, "ASCII");
    }

    public SerializeReader(byte[] data, String charsetName) {
        this.data = data;
        this.charsetName = charsetName;
    }

    public int readInt(int length) {
        String digits = readString(length);
        // With width 4, "0042" reads 42 and a field of blanks trims to empty and reads 0; other
        // non-digits throw NumberFormatException.
        return digits.length() == 0 ? 0 : Integer.parseInt(digits);
    }

    public String readString(int length) {
        try {
            return new String(readByteArr(length), charsetName).trim();
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public byte[] readByteArr(int length) {
        // The check runs before copying, so a failed read leaves the cursor where it was.
        if (position + length > data.length) {
            throw new IndexOutOfBoundsException("need " + length + " bytes at " + position + ", have " + data.length);
        }
        byte[] field = Arrays.copyOfRange(data, position, position + length);
        position += length;
        return field;
    }
}
