package ctrip.android.reactnative.views;

import android.widget.ImageView;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/** The view manager of JS's LottieAnimation; the tree sets none of its props. */
public class LottieAnimationManager extends SimpleViewManager<ImageView> {
    @Override
    public String getName() {
        return "LottieAnimation";
    }

    @Override
    protected ImageView createViewInstance(ThemedReactContext reactContext) {
        return new ImageView(reactContext);
    }
}
