package ctrip.android.bus;

import android.content.Context;

/**
 * Holds the bus objects by host; the app hands one to {@link BusManager#init}.
 */
public interface BusObjectProvider {

    boolean register(BusObject busObject);

    BusObject findBusObject(String host);

    void asyncFindBusObject(Context context, String host, BusManager.AsyncBusObjectCallback callback);
}
