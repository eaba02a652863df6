// Stand-in for React Native's bridge (com.facebook.react): a JS array as it crosses the bridge, kept in
// a list; numbers are Doubles.
package com.facebook.react.bridge;

import java.util.ArrayList;

/**
 * Unlike React Native's ReadableNativeArray, there is no getBoolean, getDouble, getArray, isNull
 * or getType.
 */
public class ReadableNativeArray implements ReadableArray {
    final ArrayList<Object> values = new ArrayList<>();

    static Object toJava(Object value) {
        if (value instanceof ReadableMap) return ((ReadableMap) value).toHashMap();
        if (value instanceof ReadableArray) return ((ReadableArray) value).toArrayList();
        return value;
    }

    public int size() {
        return values.size();
    }

    public int getInt(int index) {
        return ((Double) values.get(index)).intValue();
    }

    public String getString(int index) {
        return (String) values.get(index);
    }

    public ReadableMap getMap(int index) {
        return (ReadableMap) values.get(index);
    }

    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object value : values) {
            list.add(toJava(value));
        }
        return list;
    }

    @Override
    public String toString() {
        return toArrayList().toString();
    }
}
