package ctrip.android.reactnative.views.autoHeightWebview;

import android.webkit.WebView;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/** The view manager of JS's AutoHeightWebView; the tree sets none of its props. */
public class AutoHeightWebViewManager extends SimpleViewManager<WebView> {
    @Override
    public String getName() {
        return "AutoHeightWebView";
    }

    @Override
    protected WebView createViewInstance(ThemedReactContext reactContext) {
        return new WebView(reactContext);
    }
}
