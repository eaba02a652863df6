/*
 * A date picker event for JS: it is built with the picker view's tag and a time in ms, and when
 * dispatched it is sent to that view as onDateChange.
 */
package ctrip.android.reactnative.events;

import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/** The date picker's onDateChange: the picked time in ms, for the picker's view. */
public class OnDateChangeEvent extends Event<OnDateChangeEvent> {
    private final long time;

    public OnDateChangeEvent(int viewTag, long time) {
        super(viewTag);
        this.time = time;
    }

    @Override
    public String getEventName() {
        return "onDateChange";
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableNativeMap data = new WritableNativeMap();
        // JS numbers are doubles, so the long is put as a double under "timestamp"; ms times stay
        // exact up to 2^53.
        data.putDouble("timestamp", time);
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), data);
    }
}
