package ctrip.android.map.google;

import ctrip.android.map.CtripMapLatLng;

/** Told of the Google map's new centre. */
public interface OnGMapCenterChangeListener {
    void gMapCenterChange(CtripMapLatLng center);
}
