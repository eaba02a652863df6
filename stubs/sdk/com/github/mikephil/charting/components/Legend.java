/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves.
 * The app calls it through the short member names of a shrunk build; they are kept as written.
 * The chart's legend: one row along the chart's bottom, from its left, of each data set's form
 * (a short line, or a square) in the set's colour followed by its label. Outside the chart, the
 * row and its offset from the bottom are taken from the chart's area.
 */
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class Legend {

    public enum LegendForm { NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE }

    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    private LegendForm form = LegendForm.SQUARE;
    private float textSize = 10f, offset = 3f;
    private int textColor = Color.BLACK;
    private boolean inside;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void a(LegendForm form) {
        this.form = form;
    }

    public void a(LegendVerticalAlignment alignment) {
    }

    public void a(LegendHorizontalAlignment alignment) {
    }

    public void a(LegendOrientation orientation) {
    }

    /** setTextSize (dp) */
    public void f(float size) {
        textSize = size;
    }

    /** setTextColor */
    public void c(int color) {
        textColor = color;
    }

    /** setDrawInside */
    public void a(boolean inside) {
        this.inside = inside;
    }

    /** setWordWrapEnabled */
    public void b(boolean wrap) {
    }

    /** setYOffset (dp) */
    public void a(float offset) {
        this.offset = offset;
    }

    /** Draws the row above bottom; answers the height it takes from the chart's area. */
    public float draw(Canvas canvas, List<LineDataSet> sets, float left, float bottom, float density) {
        paint.setTextSize(textSize * density);
        paint.setStrokeWidth(3f * density);
        float formSize = 8f * density, y = bottom - offset * density - paint.descent();
        float middle = y + (paint.ascent() + paint.descent()) / 2;
        for (LineDataSet set : sets) {
            paint.setColor(set.lineColor());
            if (form == LegendForm.LINE) {
                canvas.drawLine(left, middle, left + formSize, middle, paint);
            } else {
                canvas.drawRect(left, middle - formSize / 2, left + formSize, middle + formSize / 2, paint);
            }
            left += formSize + 3f * density;
            paint.setColor(textColor);
            canvas.drawText(set.label(), left, y, paint);
            left += paint.measureText(set.label()) + 6f * density;
        }
        return inside ? 0f : paint.descent() - paint.ascent() + offset * density;
    }
}
