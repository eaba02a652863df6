// Stand-in for React Native's bridge (com.facebook.react): a JS object as it crosses the bridge, kept in
// a map. JS has one number type, so every number is held, and handed back by toHashMap, as a Double.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class ReadableNativeMap implements ReadableMap {
    final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    private Object value(String name) {
        if (!values.containsKey(name)) {
            throw new NoSuchKeyException(name);
        }
        return values.get(name);
    }

    private <T> T typed(String name, Class<T> type) {
        Object value = value(name);
        if (value != null && !type.isInstance(value)) {
            throw new UnexpectedNativeTypeException("Value for " + name + " is not a " + type.getSimpleName());
        }
        return type.cast(value);
    }

    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    public boolean isNull(String name) {
        return value(name) == null;
    }

    public boolean getBoolean(String name) {
        return typed(name, Boolean.class);
    }

    public double getDouble(String name) {
        return typed(name, Double.class);
    }

    public int getInt(String name) {
        return typed(name, Double.class).intValue();
    }

    public String getString(String name) {
        return typed(name, String.class);
    }

    public ReadableArray getArray(String name) {
        return typed(name, ReadableArray.class);
    }

    public ReadableMap getMap(String name) {
        return typed(name, ReadableMap.class);
    }

    public ReadableType getType(String name) {
        return ReadableType.of(value(name));
    }

    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = values.keySet().iterator();
        return new ReadableMapKeySetIterator() {
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            public String nextKey() {
                return keys.next();
            }
        };
    }

    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> map = new HashMap<>();
        for (String key : values.keySet()) {
            map.put(key, ReadableNativeArray.toJava(values.get(key)));
        }
        return map;
    }

    @Override
    public String toString() {
        return toHashMap().toString();
    }

    /**
     * Nested here, whereas React Native declares NoSuchKeyException and
     * UnexpectedNativeTypeException as top-level classes of com.facebook.react.bridge, so code
     * that catches them must use these nested names under this stub.
     */
    public static class NoSuchKeyException extends RuntimeException {
        public NoSuchKeyException(String name) {
            super(name);
        }
    }

    public static class UnexpectedNativeTypeException extends RuntimeException {
        public UnexpectedNativeTypeException(String message) {
            super(message);
        }
    }
}
