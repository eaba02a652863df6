package ctrip.android.map.util;

/** Tells a second tap that follows the last one too closely. */
public class CheckDoubleClick {
    private static final long MIN_INTERVAL_MS = 500;
    private static long sLastClickTime;

    public static synchronized boolean isFastDoubleClick() {
        long now = android.os.SystemClock.uptimeMillis();
        boolean fast = now - sLastClickTime < MIN_INTERVAL_MS;
        sLastClickTime = now;
        return fast;
    }
}
