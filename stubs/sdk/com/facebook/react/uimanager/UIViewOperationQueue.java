// Stand-in for the CRN fork of React Native (com.facebook.react): the queue of view operations, whose
// hierarchy manager the fork makes public.
package com.facebook.react.uimanager;

public class UIViewOperationQueue {
    private final NativeViewHierarchyManager nativeViewHierarchyManager = new NativeViewHierarchyManager();

    public NativeViewHierarchyManager getNativeViewHierarchyManager() {
        return nativeViewHierarchyManager;
    }
}
