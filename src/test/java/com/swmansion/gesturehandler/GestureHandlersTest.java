/*
 * Drives PanGestureHandler and TapGestureHandler with single-pointer MotionEvents through touch(),
 * checking the handler's state after each event. The pan tests cover activation past an X offset,
 * translation and end, and failure on a Y offset or an early lift. The tap tests cover completion
 * after two taps and failure on a late second tap or a moved finger.
 */
package com.swmansion.gesturehandler;

import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The pan and tap handlers fed MotionEvents of a 200 x 200 view. */
@RunWith(RobolectricTestRunner.class)
public class GestureHandlersTest {
    private View view;

    @Before
    public void setUp() {
        view = new View(RuntimeEnvironment.getApplication());
        // Lays the view out at 200 × 200 so that every touch point used below lies inside it.
        view.layout(0, 0, 200, 200);
    }

    private void touch(GestureHandler handler, int action, float x, float y) {
        // Down time, event time and meta state are all 0; the event is recycled once the handler
        // returns, so the handler may not hold on to it.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        handler.handle(view, event);
        event.recycle();
    }

    @Test
    public void panActivatesPastItsOffsetAndEnds() {
        // Because minDist 100 exceeds every move below, the test expects activation from
        // activeOffsetXEnd alone: dx 15 stays BEGAN, and dx 30 passes 20 and activates.
        PanGestureHandler pan = new PanGestureHandler(RuntimeEnvironment.getApplication()).setMinDist(100f).setActiveOffsetXEnd(20f);
        touch(pan, MotionEvent.ACTION_DOWN, 50, 50);
        assertEquals(GestureHandler.STATE_BEGAN, pan.getState());
        touch(pan, MotionEvent.ACTION_MOVE, 65, 50);
        assertEquals(GestureHandler.STATE_BEGAN, pan.getState());
        touch(pan, MotionEvent.ACTION_MOVE, 80, 50);
        assertEquals(GestureHandler.STATE_ACTIVE, pan.getState());
        touch(pan, MotionEvent.ACTION_MOVE, 90, 55);
        // The expected 10 and 5 are measured from the activation point (80, 50), not from the down
        // point (50, 50).
        assertEquals(10f, pan.getTranslationX(), 0.01f);
        assertEquals(5f, pan.getTranslationY(), 0.01f);
        touch(pan, MotionEvent.ACTION_UP, 90, 55);
        assertEquals(GestureHandler.STATE_END, pan.getState());
    }

    @Test
    public void panFailsPastItsFailOffsetOrWhenLiftedBeforeActivating() {
        PanGestureHandler pan = new PanGestureHandler(RuntimeEnvironment.getApplication()).setMinDist(100f)
                .setActiveOffsetXEnd(20f).setFailOffsetYEnd(10f);
        touch(pan, MotionEvent.ACTION_DOWN, 50, 50);
        // dy 15 passes the 10 px Y fail offset while dx 5 is still short of the X offset, so the
        // handler fails.
        touch(pan, MotionEvent.ACTION_MOVE, 55, 65);
        assertEquals(GestureHandler.STATE_FAILED, pan.getState());

        // The same handler is reused; a fresh ACTION_DOWN is expected to restart it in BEGAN after
        // FAILED.
        touch(pan, MotionEvent.ACTION_DOWN, 50, 50);
        assertEquals(GestureHandler.STATE_BEGAN, pan.getState());
        // Lifting after dx 2, short of activation, ends in FAILED rather than END.
        touch(pan, MotionEvent.ACTION_UP, 52, 50);
        assertEquals(GestureHandler.STATE_FAILED, pan.getState());
    }

    @Test
    public void tapEndsAfterItsTapCount() {
        TapGestureHandler tap = new TapGestureHandler().setNumberOfTaps(2);
        touch(tap, MotionEvent.ACTION_DOWN, 50, 50);
        touch(tap, MotionEvent.ACTION_UP, 50, 50);
        // After one down-up pair the handler stays BEGAN, waiting for the second tap; the second
        // pair, 1 px away, completes it.
        assertEquals(GestureHandler.STATE_BEGAN, tap.getState());
        touch(tap, MotionEvent.ACTION_DOWN, 51, 50);
        touch(tap, MotionEvent.ACTION_UP, 51, 50);
        assertEquals(GestureHandler.STATE_END, tap.getState());
    }

    @Test
    public void tapFailsWhenTheNextTapIsLateOrTheFingerMoves() {
        TapGestureHandler tap = new TapGestureHandler().setNumberOfTaps(2).setMaxDelayMs(300L);
        touch(tap, MotionEvent.ACTION_DOWN, 50, 50);
        touch(tap, MotionEvent.ACTION_UP, 50, 50);
        // Runs main-looper work scheduled within the next 400 ms, past the 300 ms maxDelay, after
        // which the tap is expected to have failed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(GestureHandler.STATE_FAILED, tap.getState());

        TapGestureHandler still = new TapGestureHandler().setMaxDist(10f);
        touch(still, MotionEvent.ACTION_DOWN, 50, 50);
        // A 20 px move exceeds maxDist 10 while the finger is still down.
        touch(still, MotionEvent.ACTION_MOVE, 70, 50);
        assertEquals(GestureHandler.STATE_FAILED, still.getState());
    }
}
