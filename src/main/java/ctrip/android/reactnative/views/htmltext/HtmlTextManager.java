package ctrip.android.reactnative.views.htmltext;

import android.widget.TextView;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/** The view manager of JS's HtmlText; the tree sets none of its props. */
public class HtmlTextManager extends SimpleViewManager<TextView> {
    @Override
    public String getName() {
        return "HtmlText";
    }

    @Override
    protected TextView createViewInstance(ThemedReactContext reactContext) {
        return new TextView(reactContext);
    }
}
