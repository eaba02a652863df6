package ctrip.android.map;

/** Told when a route has been planned (or failed) and when its line is tapped. */
public interface CMapRouterCallback<T> {
    void onMapRouterCallback(boolean success, T router);

    void onMapRouterClickCallback(T router);
}
