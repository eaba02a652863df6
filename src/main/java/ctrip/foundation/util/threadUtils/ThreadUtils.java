package ctrip.foundation.util.threadUtils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread (through one main-looper Handler) or on the background pool of
 * TaskController.
 */
public class ThreadUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Always queued on the main thread, even when called there, so it runs after the current
     * message.
     */
    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Runs at once when called on the main thread, otherwise queued there.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void runOnUiThread(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public static void runOnBackgroundThread(Runnable runnable) {
        TaskController.get().executeRunnableOnThread(runnable);
    }
}
