/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves.
 * The app calls it through the short member names of a shrunk build; they are kept as written.
 */
package com.github.mikephil.charting.components;

public class XAxis extends a {

    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    private Float min, max;

    /** setPosition */
    public void a(XAxisPosition position) {
    }

    /** setAxisMinimum */
    public void b(float min) {
        this.min = min;
    }

    /** setAxisMaximum */
    public void c(float max) {
        this.max = max;
    }

    /** setGranularity */
    public void a(float granularity) {
    }

    public boolean hasRange() {
        return min != null && max != null && max > min;
    }

    public float min() {
        return min;
    }

    public float max() {
        return max;
    }
}
