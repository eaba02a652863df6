/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves.
 * The app calls it through the short member names of a shrunk build; they are kept as written.
 */
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendForm { NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE }

    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    private LegendForm form = LegendForm.SQUARE;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private float textSize, offset;

    public void a(LegendForm form) {
        this.form = form;
    }

    public void a(LegendVerticalAlignment alignment) {
    }

    public void a(LegendHorizontalAlignment alignment) {
    }

    public void a(LegendOrientation orientation) {
        this.orientation = orientation;
    }

    /** setTextSize */
    public void f(float size) {
        textSize = size;
    }

    /** setTextColor */
    public void c(int color) {
    }

    /** setDrawInside */
    public void a(boolean inside) {
    }

    /** setWordWrapEnabled */
    public void b(boolean wrap) {
    }

    /** setYOffset */
    public void a(float offset) {
        this.offset = offset;
    }
}
