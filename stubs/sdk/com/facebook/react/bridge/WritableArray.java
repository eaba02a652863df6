// Stand-in for React Native's bridge (com.facebook.react): a JS array built by native code.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushNull();

    void pushBoolean(boolean value);

    void pushDouble(double value);

    void pushInt(int value);

    void pushString(String value);

    void pushArray(WritableArray value);

    void pushMap(WritableMap value);
}
