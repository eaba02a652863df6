/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves.
 * The app calls it through the short member names of a shrunk build; they are kept as written.
 * This is the axis base (AxisBase): its settings (enabled, axis line, grid, value formatter) are
 * taken and not kept, since the stand-in chart draws no axis.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.c.e;

public abstract class a {

    /** setEnabled */
    public void c(boolean enabled) {
    }

    /** setDrawGridLines */
    public void a(boolean enabled) {
    }

    /** setDrawAxisLine */
    public void b(boolean enabled) {
    }

    /** setGridColor */
    public void a(int color) {
    }

    /** setValueFormatter */
    public void a(e formatter) {
    }
}
