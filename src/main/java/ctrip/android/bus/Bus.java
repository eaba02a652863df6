/*
 * Routes a call to the bus object whose host is the part of the action before the first slash,
 * looked up through BusManager's provider. Synchronous calls find the object and run doDataJob at
 * once; asynchronous calls ask the provider to find it and run doAsyncDataJob from its callback.
 * Without a provider, with a null action, or when no object is found, nothing runs.
 */
package ctrip.android.bus;

import android.content.Context;

/**
 * Calls between modules by name: "host/action" goes to the bus object registered for host.
 * A call whose host has no object returns null (or, async, never calls back).
 */
public class Bus {

    public static boolean register(BusObject busObject) {
        BusObjectProvider provider = BusManager.getProvider();
        // false while BusManager.init has not set a provider.
        return provider != null && provider.register(busObject);
    }

    public static Object callData(Context context, String action, Object... args) {
        BusObject busObject = find(action);
        return busObject == null ? null : busObject.doDataJob(context, action, args);
    }

    public static void asyncCallData(final Context context, final String action,
                                     final BusObject.AsyncCallResultListener listener, final Object... args) {
        BusObjectProvider provider = BusManager.getProvider();
        if (provider == null || action == null) {
            return;
        }
        // The listener is only handed on; if no object is found it is never called.
        provider.asyncFindBusObject(context, hostOf(action), new BusManager.AsyncBusObjectCallback() {
            @Override
            public void onFindBusObject(BusObject busObject) {
                if (busObject != null) {
                    busObject.doAsyncDataJob(context, action, listener, args);
                }
            }
        });
    }

    private static BusObject find(String action) {
        BusObjectProvider provider = BusManager.getProvider();
        if (provider == null || action == null) {
            return null;
        }
        return provider.findBusObject(hostOf(action));
    }

    private static String hostOf(String action) {
        int slash = action.indexOf('/');
        // For example, "hotel/detail" gives host "hotel"; an action with no slash is its own host.
        return slash < 0 ? action : action.substring(0, slash);
    }
}
