package ctrip.android.reactnative.views.recyclerview;

import android.widget.FrameLayout;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/** The view manager of JS's RecyclerHeaderView; the tree sets none of its props. */
public class RecyclerHeaderViewManager extends SimpleViewManager<FrameLayout> {
    @Override
    public String getName() {
        return "RecyclerHeaderView";
    }

    @Override
    protected FrameLayout createViewInstance(ThemedReactContext reactContext) {
        return new FrameLayout(reactContext);
    }
}
