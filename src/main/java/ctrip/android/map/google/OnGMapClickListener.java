package ctrip.android.map.google;

import ctrip.android.map.CtripMapLatLng;

/** Told where the Google map was tapped. */
public interface OnGMapClickListener {
    void onGMapClick(CtripMapLatLng latLng);
}
