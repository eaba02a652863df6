package ctrip.android.basebusiness.eventbus;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus, over EventBus' default instance.
 */
public class CtripEventBus {

    /**
     * Registering an object that is already registered does nothing, so callers may register on
     * every entry.
     */
    public static synchronized void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
