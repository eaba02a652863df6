package com.baidu.mapapi.animation;

/** Stand-in for the Baidu Map SDK's ScaleAnimation: the scales a marker passes through. */
public class ScaleAnimation extends Animation {
    final float[] scales;

    public ScaleAnimation(float... scales) {
        this.scales = scales;
    }
}
