// Stand-in for react-native-gesture-handler's base handler (com.swmansion.gesturehandler): the state
// machine of one gesture recogniser. handle() feeds it the touches of its view.
package com.swmansion.gesturehandler;

import android.view.MotionEvent;
import android.view.View;

public class GestureHandler<T extends GestureHandler> {
    public static final int STATE_UNDETERMINED = 0;
    public static final int STATE_FAILED = 1;
    public static final int STATE_BEGAN = 2;
    public static final int STATE_CANCELLED = 3;
    public static final int STATE_ACTIVE = 4;
    public static final int STATE_END = 5;

    public interface OnStateChangeListener {
        void onStateChange(GestureHandler handler, int newState, int oldState);
    }

    private int state = STATE_UNDETERMINED;
    private boolean shouldCancelWhenOutside;
    private OnStateChangeListener listener;

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    /** One touch event, in the coordinates of view. A new gesture starts on ACTION_DOWN. */
    public void handle(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isFinished()) {
            state = STATE_UNDETERMINED;
            onReset();
        }
        if (isFinished()) {
            return;
        }
        boolean outside = event.getX() < 0 || event.getY() < 0
                || event.getX() > view.getWidth() || event.getY() > view.getHeight();
        if (shouldCancelWhenOutside && outside && state == STATE_ACTIVE) {
            cancel();
        } else if (shouldCancelWhenOutside && outside && state == STATE_BEGAN) {
            fail();
        } else {
            onHandle(event);
        }
    }

    private boolean isFinished() {
        return state == STATE_FAILED || state == STATE_CANCELLED || state == STATE_END;
    }

    private void moveToState(int newState) {
        int oldState = state;
        state = newState;
        if (listener != null) {
            listener.onStateChange(this, newState, oldState);
        }
    }

    /** The state. */
    public int getState() {
        return state;
    }

    /** Begins: UNDETERMINED to BEGAN. */
    public void begin() {
        if (state == STATE_UNDETERMINED) {
            moveToState(STATE_BEGAN);
        }
    }

    /** Activates: UNDETERMINED or BEGAN to ACTIVE. */
    public void activate() {
        if (state == STATE_UNDETERMINED || state == STATE_BEGAN) {
            moveToState(STATE_ACTIVE);
        }
    }

    /** Ends: BEGAN or ACTIVE to END. */
    public void end() {
        if (state == STATE_BEGAN || state == STATE_ACTIVE) {
            moveToState(STATE_END);
        }
    }

    /** Fails: an unfinished gesture to FAILED. */
    public void fail() {
        if (state == STATE_UNDETERMINED || state == STATE_BEGAN || state == STATE_ACTIVE) {
            moveToState(STATE_FAILED);
        }
    }

    /** Cancels: an unfinished gesture to CANCELLED, after the onCancel hook. */
    public void cancel() {
        if (state == STATE_UNDETERMINED || state == STATE_BEGAN || state == STATE_ACTIVE) {
            onCancel();
            moveToState(STATE_CANCELLED);
        }
    }

    /** Whether leaving the view cancels (or fails) the gesture. */
    @SuppressWarnings("unchecked")
    public T setShouldCancelWhenOutside(boolean shouldCancelWhenOutside) {
        this.shouldCancelWhenOutside = shouldCancelWhenOutside;
        return (T) this;
    }

    /** One touch event of an unfinished gesture. */
    protected void onHandle(MotionEvent event) {
    }

    protected void onCancel() {
    }

    /** Before a new gesture. */
    protected void onReset() {
    }
}
