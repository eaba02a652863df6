package ctrip.android.map;

/** The visible box of a map: its south-west and north-east corners. */
public class CtripMapLatLngBounds {
    public CtripMapLatLng southwest;
    public CtripMapLatLng northeast;
}
