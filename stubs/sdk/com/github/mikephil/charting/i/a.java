/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves.
 * The app calls it through the short member names of a shrunk build; they are kept as written.
 * This holds the chart colour sets (ColorTemplate); g is a set of five soft colours.
 */
package com.github.mikephil.charting.i;

public final class a {

    public static final int[] g = {0xFF4CAF50, 0xFFFF9800, 0xFF2196F3, 0xFFE91E63, 0xFF9C27B0};

    private a() {
    }
}
