// Stand-in for React Native (com.facebook.react): the layout-side twin of a JS view, with its parent.
package com.facebook.react.uimanager;

public class ReactShadowNode {
    private final int reactTag;
    ReactShadowNode parent;

    ReactShadowNode(int reactTag) {
        this.reactTag = reactTag;
    }

    public int getReactTag() {
        return reactTag;
    }

    public ReactShadowNode getParent() {
        return parent;
    }
}
