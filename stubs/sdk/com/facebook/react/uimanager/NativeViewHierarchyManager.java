// Stand-in for React Native (com.facebook.react): the native views by their React tag.
package com.facebook.react.uimanager;

import android.util.SparseArray;
import android.view.View;

public class NativeViewHierarchyManager {
    final SparseArray<View> views = new SparseArray<>();

    public View resolveView(int tag) {
        return views.get(tag);
    }
}
