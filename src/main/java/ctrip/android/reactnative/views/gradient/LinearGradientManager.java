package ctrip.android.reactnative.views.gradient;

import android.view.View;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/** The view manager of JS's LinearGradient; the tree sets none of its props. */
public class LinearGradientManager extends SimpleViewManager<View> {
    @Override
    public String getName() {
        return "LinearGradient";
    }

    @Override
    protected View createViewInstance(ThemedReactContext reactContext) {
        return new View(reactContext);
    }
}
