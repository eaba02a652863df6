// Stand-in for React Native's bridge (com.facebook.react): a JS object that native code fills.
package com.facebook.react.bridge;

public class WritableNativeMap extends ReadableNativeMap implements WritableMap {
    public void putNull(String key) {
        values.put(key, null);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, (double) value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    /**
     * Takes any WritableArray, and putMap any WritableMap; React Native asserts native instances.
     */
    public void putArray(String key, WritableArray value) {
        values.put(key, value);
    }

    public void putMap(String key, WritableMap value) {
        values.put(key, value);
    }
}
