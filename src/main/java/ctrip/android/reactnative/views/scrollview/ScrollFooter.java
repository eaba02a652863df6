package ctrip.android.reactnative.views.scrollview;

import android.content.Context;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * The drag-up footer of a CustomScrollView, drawn by JS: it is told the scroll state and offset as the
 * events onFooterStateChange and onFooterOffsetChange. It is released at three quarters of its
 * height and pulled at most its height.
 */
public class ScrollFooter extends FrameLayout {
    public ScrollFooter(Context context) {
        super(context);
    }

    public boolean enableDrag() {
        return true;
    }

    public int getReleaseHeight() {
        return (int) (getMeasuredHeight() * 0.75);
    }

    public int getMaxDragHeight() {
        return getMeasuredHeight();
    }

    public void onFooterStateChange(int state) {
        send("onFooterStateChange", "state", state);
    }

    public void onFooterOffsetChange(int offset) {
        send("onFooterOffsetChange", "offset", offset);
    }

    private void send(String eventName, String key, int value) {
        WritableNativeMap event = new WritableNativeMap();
        event.putInt(key, value);
        ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), eventName, event);
    }
}
