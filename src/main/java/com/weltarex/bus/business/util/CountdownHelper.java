/*
 * Passes each tick and the end of an Android countdown to one listener that can be set or replaced
 * after construction. With no listener set, ticks and the end are dropped and the timer still
 * runs.
 */
package com.weltarex.bus.business.util;

import android.os.CountDownTimer;

/**
 * A countdown that tells its listener each tick and the end.
 */
public class CountdownHelper extends CountDownTimer {

    /**
     * Null until set; each callback checks it before use.
     */
    private TickListener tickListener;

    public CountdownHelper(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void setTickListener(TickListener tickListener) {
        this.tickListener = tickListener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (tickListener != null) {
            tickListener.onTick2(millisUntilFinished);
        }
    }

    @Override
    public void onFinish() {
        if (tickListener != null) {
            tickListener.onFinish2();
        }
    }

    /**
     * Kept apart from CountDownTimer's own callbacks, so a listener need not extend the timer.
     */
    public interface TickListener {
        void onTick2(long millisUntilFinished);

        void onFinish2();
    }
}
