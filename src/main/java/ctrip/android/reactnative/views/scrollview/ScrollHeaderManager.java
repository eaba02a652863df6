package ctrip.android.reactnative.views.scrollview;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/** The view manager of JS's ScrollHeader; the tree sets none of its props. */
public class ScrollHeaderManager extends SimpleViewManager<ScrollHeader> {
    @Override
    public String getName() {
        return "ScrollHeader";
    }

    @Override
    protected ScrollHeader createViewInstance(ThemedReactContext reactContext) {
        return new ScrollHeader(reactContext);
    }
}
