/*
 * Holds a map's centre, zoom level and visible bounds, each set separately through its setter;
 * nothing here checks that they agree with each other.
 */
package ctrip.android.map.model;

import ctrip.android.map.CtripMapLatLng;
import ctrip.android.map.CtripMapLatLngBounds;

/** What a map shows: its centre, zoom level and visible bounds. */
public class CMapProperty {
    private CtripMapLatLng centerLatLng;
    /**
     * Stays 0 until setZoomLevel is called.
     */
    private double zoomLevel;
    private CtripMapLatLngBounds visibleBound;

    public void setCenterLatLng(CtripMapLatLng centerLatLng) {
        this.centerLatLng = centerLatLng;
    }

    public void setZoomLevel(double zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public void setVisibleBound(CtripMapLatLngBounds visibleBound) {
        this.visibleBound = visibleBound;
    }
}
