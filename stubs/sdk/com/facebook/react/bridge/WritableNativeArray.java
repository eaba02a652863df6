// Stand-in for React Native's bridge (com.facebook.react): a JS array that native code fills.
package com.facebook.react.bridge;

public class WritableNativeArray extends ReadableNativeArray implements WritableArray {
    public void pushNull() {
        values.add(null);
    }

    public void pushBoolean(boolean value) {
        values.add(value);
    }

    public void pushDouble(double value) {
        values.add(value);
    }

    public void pushInt(int value) {
        values.add((double) value);
    }

    public void pushString(String value) {
        values.add(value);
    }

    /**
     * Accepts any WritableArray; React Native asserts a ReadableNativeArray here.
     */
    public void pushArray(WritableArray value) {
        values.add(value);
    }

    public void pushMap(WritableMap value) {
        values.add(value);
    }
}
