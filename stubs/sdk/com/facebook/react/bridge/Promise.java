// Stand-in for React Native's bridge (com.facebook.react): a JS promise that a native method settles.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message, Throwable e);

    void reject(String code, Throwable e);
}
