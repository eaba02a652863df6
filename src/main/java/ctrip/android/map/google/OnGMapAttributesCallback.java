package ctrip.android.map.google;

import org.json.JSONObject;

/** Given the Google map's centre, zoom and visible box. */
public interface OnGMapAttributesCallback {
    void onMapProperties(JSONObject properties);
}
