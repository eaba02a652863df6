/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves.
 * The app calls it through the short member names of a shrunk build; they are kept as written.
 * This is the value selection listener (OnChartValueSelectedListener).
 */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.d.d;
import com.github.mikephil.charting.data.Entry;

public interface c {

    void a(Entry e, d h);

    void a();
}
