package ctrip.android.reactnative.views;

import android.widget.ProgressBar;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/** The view manager of JS's LoadingView; the tree sets none of its props. */
public class LoadingViewManager extends SimpleViewManager<ProgressBar> {
    @Override
    public String getName() {
        return "LoadingView";
    }

    @Override
    protected ProgressBar createViewInstance(ThemedReactContext reactContext) {
        return new ProgressBar(reactContext);
    }
}
