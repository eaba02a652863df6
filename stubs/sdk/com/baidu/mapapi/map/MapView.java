package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.SDKInitializer;

/**
 * Stand-in for the Baidu Map SDK's MapView: a plain view holding a BaiduMap model (its children are the
 * map surface, the logo, the zoom and the scale controls, as in the SDK). No tiles are drawn; a tap on a
 * marker's icon goes to the map's marker click listener.
 */
public class MapView extends FrameLayout {
    private final BaiduMap map;
    private final View logo, zoomControls, scaleControl;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (SDKInitializer.getContext() == null) {
            SDKInitializer.initialize(context);
        }
        map = new BaiduMap(this);
        addView(new View(context));
        addView(logo = new View(context));
        addView(zoomControls = new View(context));
        addView(scaleControl = new View(context));
    }

    public static void setCustomMapStylePath(String path) {
    }

    public static void setMapCustomEnable(boolean enable) {
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onCreate(Context context, Bundle state) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.overlays.clear();
    }

    public void showScaleControl(boolean show) {
        scaleControl.setVisibility(show ? VISIBLE : GONE);
    }

    public void showZoomControls(boolean show) {
        zoomControls.setVisibility(show ? VISIBLE : GONE);
    }

    public void setLogoPosition(LogoPosition position) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Marker marker = map.markerAt((int) event.getX(), (int) event.getY());
            if (marker != null && map.markerClickListener != null) {
                map.markerClickListener.onMarkerClick(marker);
            } else if (marker == null && map.polylineClickListener != null) {
                Polyline line = map.polylineAt((int) event.getX(), (int) event.getY());
                if (line != null) {
                    map.polylineClickListener.onPolylineClick(line);
                }
            }
        }
        return true;
    }
}
