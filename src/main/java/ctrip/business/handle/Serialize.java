/*
 * writeMessage and readMessage are the UTF-8 entry points. serialize and deserialize walk the
 * field list that fieldsOf builds and hand each value to writeField or readValue, which call back
 * into serialize or deserialize for nested beans. Field numbers come from declaration position
 * alone, so both ends must use the same class layout: inserting or reordering a public field
 * renumbers every field after it.
 */
package ctrip.business.handle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import ctrip.business.CtripBusinessBean;
import okio.ByteString;

/**
 * The body and head codec of SOTP. A bean's public instance fields, from its top class down to
 * (not including) CtripBusinessBean, are numbered 1, 2, ... in the order they are declared and
 * written in the protocol-buffer wire format: whole numbers, booleans and enums as varints
 * (an enum as its ordinal), strings, byte strings and nested beans length-delimited, a list as one
 * entry per element. writeMessage writes strings in UTF-8; serialize writes them in the charset
 * given. Null fields are left out, and unknown field numbers are skipped when read.
 */
public class Serialize {

    public static byte[] writeMessage(Object bean) throws IOException {
        return serialize(bean, "UTF-8");
    }

    /**
     * The result is cast, so type must be a CtripBusinessBean subclass or a ClassCastException
     * follows.
     */
    public static CtripBusinessBean readMessage(byte[] data, Class<?> type) {
        return (CtripBusinessBean) deserialize(data, type, "UTF-8");
    }

    public static byte[] serialize(Object bean, String charsetName) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Field> fields = fieldsOf(bean.getClass());
        try {
            for (int i = 0; i < fields.size(); i++) {
                Object value = fields.get(i).get(bean);
                // A list emits one entry per element under the same number, so an empty list
                // writes nothing and reads back as null unless the field has an initialiser.
                if (value instanceof List) {
                    for (Object item : (List<?>) value) {
                        writeField(out, i + 1, item, charsetName);
                    }
                } else if (value != null) {
                    writeField(out, i + 1, value, charsetName);
                }
            }
        } catch (IllegalAccessException e) {
            // Reflection failures surface as the method's declared IOException.
            throw new IOException(e);
        }
        return out.toByteArray();
    }

    public static Object deserialize(byte[] data, Class<?> type, String charsetName) {
        try {
            // type needs an accessible no-argument constructor, and its fields keep their
            // initialiser values unless the data sets them.
            Object bean = type.newInstance();
            List<Field> fields = fieldsOf(type);
            int[] position = {0};
            while (position[0] < data.length) {
                long key = readVarint(data, position);
                // A key is number << 3 | wire type; for example key 18 (0x12) gives field 2 with
                // wire type 2.
                int number = (int) (key >>> 3);
                // Every other wire type is read as a plain varint, the only other kind writeField
                // emits.
                boolean delimited = (key & 7) == 2;
                long varint = delimited ? 0 : readVarint(data, position);
                byte[] bytes = null;
                if (delimited) {
                    int length = (int) readVarint(data, position);
                    bytes = new byte[length];
                    System.arraycopy(data, position[0], bytes, 0, length);
                    position[0] += length;
                }
                // An unknown number is skipped only after its payload has been consumed, so the
                // position stays on the next key.
                if (number < 1 || number > fields.size()) {
                    continue;
                }
                Field field = fields.get(number - 1);
                // A repeated field appends one element per occurrence, and the list is created on
                // first use if the field was null.
                if (List.class.isAssignableFrom(field.getType())) {
                    @SuppressWarnings("unchecked")
                    List<Object> list = (List<Object>) field.get(bean);
                    if (list == null) {
                        list = new ArrayList<>();
                        field.set(bean, list);
                    }
                    // The element class comes from the declared generic argument, so the field
                    // needs a concrete parameter such as ArrayList<Extention>; a raw List fails
                    // this cast and ends as IllegalArgumentException.
                    Class<?> itemType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                    list.add(readValue(itemType, varint, bytes, charsetName));
                } else {
                    // A number seen twice on a non-list field overwrites it, so the last value
                    // wins.
                    field.set(bean, readValue(field.getType(), varint, bytes, charsetName));
                }
            }
            return bean;
        } catch (Exception e) {
            // Any failure is wrapped with the type name, including truncated input that reads past
            // the array.
            throw new IllegalArgumentException("cannot read " + type.getName(), e);
        }
    }

    private static List<Field> fieldsOf(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // Walks from the concrete class upward and stops at CtripBusinessBean or Object, so the
        // base bean's own fields are never numbered.
        for (Class<?> c = type; c != null && c != CtripBusinessBean.class && c != Object.class; c = c.getSuperclass()) {
            List<Field> own = new ArrayList<>();
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                    own.add(field);
                }
            }
            // Each superclass's fields go in front, so the topmost class comes first: for B
            // extends A with A{a} and B{b}, a is 1 and b is 2.
            fields.addAll(0, own);
        }
        return fields;
    }

    private static void writeField(ByteArrayOutputStream out, int number, Object value, String charsetName) throws IOException {
        byte[] bytes;
        // Wire type 0: a boolean becomes 1 or 0, an enum its ordinal and a number its long value,
        // so a negative int takes ten varint bytes.
        if (value instanceof Number || value instanceof Boolean || value instanceof Enum) {
            writeVarint(out, (long) number << 3);
            long varint = value instanceof Boolean ? ((Boolean) value ? 1 : 0)
                    : value instanceof Enum ? ((Enum<?>) value).ordinal() : ((Number) value).longValue();
            writeVarint(out, varint);
            return;
        } else if (value instanceof String) {
            bytes = ((String) value).getBytes(charsetName);
        } else if (value instanceof byte[]) {
            bytes = (byte[]) value;
        } else if (value instanceof ByteString) {
            bytes = ((ByteString) value).toByteArray();
        } else {
            // Any other object is treated as a nested bean and serialized recursively in the same
            // charset.
            bytes = serialize(value, charsetName);
        }
        // A wire type 2 key, then the byte length, then the bytes; field 3 holding "ab" in UTF-8
        // writes 0x1A 0x02 0x61 0x62.
        writeVarint(out, ((long) number << 3) | 2);
        writeVarint(out, bytes.length);
        out.write(bytes);
    }

    private static Object readValue(Class<?> type, long varint, byte[] bytes, String charsetName) throws IOException {
        if (type == int.class || type == Integer.class) {
            // Narrowing keeps the low 32 bits, so a negative int written as a ten-byte varint
            // reads back unchanged.
            return (int) varint;
        } else if (type == long.class || type == Long.class) {
            return varint;
        } else if (type == boolean.class || type == Boolean.class) {
            return varint != 0;
        } else if (type.isEnum()) {
            // The value is used as an ordinal index; one past the last constant throws and ends as
            // IllegalArgumentException.
            return type.getEnumConstants()[(int) varint];
        } else if (type == String.class) {
            return new String(bytes, charsetName);
        } else if (type == byte[].class) {
            return bytes;
        } else if (type == ByteString.class) {
            return ByteString.of(bytes);
        }
        // Any other type is read as a nested bean from the delimited bytes, in the same charset.
        return deserialize(bytes, type, charsetName);
    }

    private static void writeVarint(ByteArrayOutputStream out, long value) {
        // Writes 7 bits per byte, low group first, with the high bit set on every byte but the
        // last; 300 writes 0xAC 0x02. The unsigned shift lets negative values end after ten bytes.
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }

    /**
     * Reverses writeVarint and advances the shared one-element position array in place, so the
     * caller continues after the bytes consumed; running off the end throws
     * ArrayIndexOutOfBoundsException.
     */
    private static long readVarint(byte[] data, int[] position) {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = data[position[0]++];
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }
}
