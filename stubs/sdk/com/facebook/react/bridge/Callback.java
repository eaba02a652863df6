// Stand-in for React Native's bridge (com.facebook.react): a JS function handed to native code.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
