// Stand-in for React Native's bridge (com.facebook.react): handles an exception thrown by a native module call.
package com.facebook.react.bridge;

public interface NativeModuleCallExceptionHandler {
    void handleException(Exception e);
}
