/*
 * Lazily created singleton that runs posted Runnables in order on one background HandlerThread.
 * Each method forwards to a Handler bound to that thread's Looper, so the tasks run on that thread
 * and not on the caller's.
 */
package ctrip.business.util;

import android.os.Handler;
import android.os.HandlerThread;

public class TimerHandler {

    /**
     * The holder class is loaded on the first getInstance call, so the thread starts then, and
     * class initialization guarantees a single instance.
     */
    private static class SingletonHolder {
        public static final TimerHandler instance = new TimerHandler();
    }

    public static TimerHandler getInstance() {
        return SingletonHolder.instance;
    }

    private HandlerThread handlerThread;
    private Handler handler;

    private TimerHandler() {

        handlerThread = new HandlerThread("TCPTimerHandler");
        handlerThread.start();
        // getLooper only returns a looper once the thread has started, which is why start comes
        // first.
        handler = new Handler(handlerThread.getLooper());
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delay) {
        handler.postDelayed(runnable, delay);
    }

    public void postAtFrontOfQueue(Runnable runnable) {
        handler.postAtFrontOfQueue(runnable);
    }

    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

}
