/*
 * Markers never move or change here; only the listener's start and end calls mirror the SDK's
 * animation.
 */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.animation.Animation;
import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu Map SDK's Marker: an icon at a position; its animation runs its listener over its duration. */
public class Marker extends Overlay {
    LatLng position;
    BitmapDescriptor icon;
    int yOffset;
    private Animation animation;

    public LatLng getPosition() {
        return position;
    }

    public void setToTop() {
        if (map != null) {
            map.overlays.remove(this);
            map.overlays.add(this);
        }
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public void startAnimation() {
        final Animation.AnimationListener listener = animation == null ? null : animation.getListener();
        if (listener == null) {
            return;
        }
        listener.onAnimationStart();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onAnimationEnd();
            }
        }, animation.getDuration());
    }
}
