/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves.
 * The app calls it through the short member names of a shrunk build; they are kept as written.
 * This is the axis base (AxisBase): enabled, axis line, grid and the value formatter.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.c.e;

public abstract class a {

    boolean enabled = true;
    boolean drawAxisLine = true;
    boolean drawGridLines = true;
    int gridColor;
    e formatter;

    /** setEnabled */
    public void c(boolean enabled) {
        this.enabled = enabled;
    }

    /** setDrawGridLines */
    public void a(boolean enabled) {
        drawGridLines = enabled;
    }

    /** setDrawAxisLine */
    public void b(boolean enabled) {
        drawAxisLine = enabled;
    }

    /** setGridColor */
    public void a(int color) {
        gridColor = color;
    }

    /** setValueFormatter */
    public void a(e formatter) {
        this.formatter = formatter;
    }
}
