package ctrip.android.reactnative.views.scrollview;

import android.content.Context;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * The pull-down header of a CustomScrollView, drawn by JS: it is told the scroll state and offset as the
 * events onHeaderStateChange and onHeaderOffsetChange. It is released at three quarters of its
 * height and pulled at most its height.
 */
public class ScrollHeader extends FrameLayout {
    public ScrollHeader(Context context) {
        super(context);
    }

    public boolean enableRefresh() {
        return true;
    }

    public int getReleaseHeight() {
        return (int) (getMeasuredHeight() * 0.75);
    }

    public int getMaxPullHeight() {
        return getMeasuredHeight();
    }

    public void onHeaderStateChange(int state) {
        send("onHeaderStateChange", "state", state);
    }

    public void onHeaderOffsetChange(int offset) {
        send("onHeaderOffsetChange", "offset", offset);
    }

    private void send(String eventName, String key, int value) {
        WritableNativeMap event = new WritableNativeMap();
        event.putInt(key, value);
        ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), eventName, event);
    }
}
