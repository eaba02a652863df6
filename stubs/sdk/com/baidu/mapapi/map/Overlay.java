package com.baidu.mapapi.map;

import android.os.Bundle;

/** Stand-in for the Baidu Map SDK's Overlay: something drawn on a BaiduMap, kept in its overlay list until removed. */
public abstract class Overlay {
    BaiduMap map;
    Bundle extraInfo;
    boolean visible = true;
    int zIndex;

    public void remove() {
        if (map != null) {
            map.overlays.remove(this);
            map = null;
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }
}
