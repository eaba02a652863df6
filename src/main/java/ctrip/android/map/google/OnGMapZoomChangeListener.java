package ctrip.android.map.google;

/** Told of the Google map's new zoom level. */
public interface OnGMapZoomChangeListener {
    void gMapZoomChange(double zoom);
}
