/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves.
 * The app calls it through the short member names of a shrunk build; they are kept as written.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.e.b.f;

import java.util.ArrayList;
import java.util.List;

public class LineData {

    private final List<LineDataSet> sets = new ArrayList<>();

    public LineData(List<f> dataSets) {
        for (f set : dataSets) {
            sets.add((LineDataSet) set);
        }
    }

    public List<LineDataSet> sets() {
        return sets;
    }
}
