/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves.
 * The app calls it through the short member names of a shrunk build; they are kept as written.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.e.b.f;

import java.util.List;

public class LineDataSet implements f {

    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    private final List<Entry> entries;
    private final String label;
    private float lineWidth = 1f;
    private float circleRadius = 4f;
    private int color = 0xFF8CEAFF;
    private int circleColor = 0xFF8CEAFF;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void a(YAxis.AxisDependency dependency) {
    }

    public void a(Mode mode) {
    }

    /** setDrawValues */
    public void a(boolean drawValues) {
    }

    /** setLineWidth (dp) */
    public void c(float width) {
        lineWidth = width;
    }

    /** setCircleRadius (dp) */
    public void b(float radius) {
        circleRadius = radius;
    }

    /** setColor */
    public void c(int color) {
        this.color = color;
    }

    /** setCircleColor */
    public void g(int color) {
        circleColor = color;
    }

    public List<Entry> entries() {
        return entries;
    }

    public String label() {
        return label;
    }

    public int lineColor() {
        return color;
    }

    public int circleColor() {
        return circleColor;
    }

    public float lineWidth() {
        return lineWidth;
    }

    public float circleRadius() {
        return circleRadius;
    }
}
