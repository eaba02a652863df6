/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves.
 * The app calls it through the short member names of a shrunk build; they are kept as written.
 * This is the axis value formatter (IAxisValueFormatter).
 */
package com.github.mikephil.charting.c;

import com.github.mikephil.charting.components.a;

public interface e {

    String a(float value, a axis);
}
