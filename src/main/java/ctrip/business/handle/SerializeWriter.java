package ctrip.business.handle;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Writes the fixed-width fields of the SOTP frame: numbers as zero-padded decimal digits, strings
 * in the writer's charset padded with spaces to their width. The buffer grows past its first
 * capacity when more is written.
 */
public class SerializeWriter {
    private final String charsetName;
    private byte[] buffer;
    private int count = 0;

    public SerializeWriter(int capacity) {
        this(capacity, "ASCII");
    }

    public SerializeWriter(int capacity, String charsetName) {
        this.buffer = new byte[Math.max(capacity, 1)];
        this.charsetName = charsetName;
    }

    public void writeInt(int value, int length) throws UnsupportedEncodingException {
        String digits = String.valueOf(value);
        if (digits.length() > length) {
            throw new IllegalArgumentException(value + " does not fit in " + length + " digits");
        }
        StringBuilder builder = new StringBuilder();
        for (int i = digits.length(); i < length; i++) {
            builder.append('0');
        }
        writeString(builder.append(digits).toString(), length);
    }

    /**
     * A null string is written as blanks; a longer one is cut at the width.
     */
    public void writeString(String value, int length) throws UnsupportedEncodingException {
        byte[] bytes = value == null ? new byte[0] : value.getBytes(charsetName);
        byte[] field = new byte[length];
        Arrays.fill(field, (byte) ' ');
        System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, length));
        writeByteArr(field, length);
    }

    public void writeByteArr(byte[] data, int length) {
        if (count + length > buffer.length) {
            buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, count + length));
        }
        System.arraycopy(data, 0, buffer, count, Math.min(data.length, length));
        count += length;
    }

    public byte[] toByteArr() {
        return Arrays.copyOf(buffer, count);
    }
}
