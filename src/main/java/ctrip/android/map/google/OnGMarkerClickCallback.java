package ctrip.android.map.google;

/** Told which Google marker was tapped. */
public interface OnGMarkerClickCallback {
    void onMarkerClick(CGoogleMarker marker);
}
