package ctrip.android.map;

/** Told of clicks on and drags of a map marker. */
public interface CMapMarkerCallback<T extends CMapMarker> {
    void onMarkerClick(T marker);

    void onMarkerDrag(T marker);

    void onMarkerDragEnd(T marker);

    void onMarkerDragStart(T marker);
}
