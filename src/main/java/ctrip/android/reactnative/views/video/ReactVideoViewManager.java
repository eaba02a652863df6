package ctrip.android.reactnative.views.video;

import android.widget.VideoView;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/** The view manager of JS's ReactVideoView; the tree sets none of its props. */
public class ReactVideoViewManager extends SimpleViewManager<VideoView> {
    @Override
    public String getName() {
        return "ReactVideoView";
    }

    @Override
    protected VideoView createViewInstance(ThemedReactContext reactContext) {
        return new VideoView(reactContext);
    }
}
