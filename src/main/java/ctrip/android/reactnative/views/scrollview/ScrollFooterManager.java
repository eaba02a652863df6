package ctrip.android.reactnative.views.scrollview;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/** The view manager of JS's ScrollFooter; the tree sets none of its props. */
public class ScrollFooterManager extends SimpleViewManager<ScrollFooter> {
    @Override
    public String getName() {
        return "ScrollFooter";
    }

    @Override
    protected ScrollFooter createViewInstance(ThemedReactContext reactContext) {
        return new ScrollFooter(reactContext);
    }
}
