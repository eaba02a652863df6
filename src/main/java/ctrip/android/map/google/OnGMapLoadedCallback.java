package ctrip.android.map.google;

/** Told whether the Google map page has loaded. */
public interface OnGMapLoadedCallback {
    void onMapLoaded();

    void onMapLoadFailed();
}
