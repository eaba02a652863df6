/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves.
 * The app calls it through the short member names of a shrunk build; they are kept as written.
 */
package com.github.mikephil.charting.components;

public class Description {

    /** setEnabled */
    public void c(boolean enabled) {
    }
}
