package ctrip.android.reactnative.views.blur;

import android.widget.FrameLayout;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/** The view manager of JS's BlurView; the tree sets none of its props. */
public class BlurViewManager extends SimpleViewManager<FrameLayout> {
    @Override
    public String getName() {
        return "BlurView";
    }

    @Override
    protected FrameLayout createViewInstance(ThemedReactContext reactContext) {
        return new FrameLayout(reactContext);
    }
}
