package ctrip.android.reactnative.views.recyclerview;

import android.support.v7.widget.RecyclerView;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/** The view manager of JS's RecyclerView; the tree sets none of its props. */
public class RecyclerViewManager extends SimpleViewManager<RecyclerView> {
    @Override
    public String getName() {
        return "RecyclerView";
    }

    @Override
    protected RecyclerView createViewInstance(ThemedReactContext reactContext) {
        return new RecyclerView(reactContext);
    }
}
