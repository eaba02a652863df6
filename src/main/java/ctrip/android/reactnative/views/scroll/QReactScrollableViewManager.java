package ctrip.android.reactnative.views.scroll;

import com.facebook.react.views.scroll.ReactScrollView;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/** The view manager of JS's QReactScrollableView; the tree sets none of its props. */
public class QReactScrollableViewManager extends SimpleViewManager<ReactScrollView> {
    @Override
    public String getName() {
        return "QReactScrollableView";
    }

    @Override
    protected ReactScrollView createViewInstance(ThemedReactContext reactContext) {
        return new ReactScrollView(reactContext);
    }
}
