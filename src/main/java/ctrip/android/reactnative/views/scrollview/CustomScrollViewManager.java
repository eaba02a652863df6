package ctrip.android.reactnative.views.scrollview;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/** The view manager of JS's CustomScrollView; the tree sets none of its props. */
public class CustomScrollViewManager extends SimpleViewManager<CustomScrollView> {
    @Override
    public String getName() {
        return "CustomScrollView";
    }

    @Override
    protected CustomScrollView createViewInstance(ThemedReactContext reactContext) {
        return new CustomScrollView(reactContext);
    }
}
