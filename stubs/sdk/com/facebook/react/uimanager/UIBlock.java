// Stand-in for React Native (com.facebook.react): work that runs on the UI thread with the native views.
package com.facebook.react.uimanager;

public interface UIBlock {
    void execute(NativeViewHierarchyManager nativeViewHierarchyManager);
}
