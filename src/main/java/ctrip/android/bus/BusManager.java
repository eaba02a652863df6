package ctrip.android.bus;

/**
 * Keeps the process's {@link BusObjectProvider}, through which {@link Bus} finds the objects.
 */
public class BusManager {

    private static BusObjectProvider provider;

    public interface AsyncBusObjectCallback {
        void onFindBusObject(BusObject busObject);
    }

    public static void init(BusObjectProvider busObjectProvider) {
        provider = busObjectProvider;
    }

    static BusObjectProvider getProvider() {
        return provider;
    }
}
