package com.baidu.mapapi.map;

/** Stand-in for the Baidu Map SDK's UiSettings: the gesture and compass switches of a map. */
public class UiSettings {
    boolean compass = true;
    boolean overlooking = true;
    boolean rotate = true;

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlooking = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotate = enabled;
    }
}
