/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves.
 * The app calls it through the short member names of a shrunk build; they are kept as written.
 * This is the line data set's interface (ILineDataSet).
 */
package com.github.mikephil.charting.e.b;

public interface f {
}
