package ctrip.android.reactnative.views.swipeview;

import android.widget.FrameLayout;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/** The view manager of JS's SwipeView; the tree sets none of its props. */
public class SwipeViewManager extends SimpleViewManager<FrameLayout> {
    @Override
    public String getName() {
        return "SwipeView";
    }

    @Override
    protected FrameLayout createViewInstance(ThemedReactContext reactContext) {
        return new FrameLayout(reactContext);
    }
}
