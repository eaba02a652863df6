// Stand-in for React Native (com.facebook.react): keeps the shadow nodes and the view operation queue.
package com.facebook.react.uimanager;

import android.util.SparseArray;

public class UIImplementation {
    final SparseArray<ReactShadowNode> shadowNodes = new SparseArray<>();
    private final UIViewOperationQueue operationQueue = new UIViewOperationQueue();

    public UIViewOperationQueue getUIViewOperationQueue() {
        return operationQueue;
    }

    public ReactShadowNode resolveShadowNode(int reactTag) {
        return shadowNodes.get(reactTag);
    }
}
