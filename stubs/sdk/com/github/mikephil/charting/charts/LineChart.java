/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves.
 * The app calls it through the short member names of a shrunk build; they are kept as written.
 * A view that draws each data set it is given as a line through its entries, with a dot on each,
 * over the x range of its x axis (or of the data) and the y range from 0 to the largest value,
 * and its legend.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.c;

public class LineChart extends View {

    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint();
    private LineData data;
    private boolean drawGridBackground;
    private int gridBackgroundColor;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    /**
     * Ignored: the stub draws no border, where MPAndroidChart draws one round the chart area.
     */
    public void setDrawBorders(boolean enabled) {
    }

    /**
     * Only redraws at once; MPAndroidChart animates the lines in along x over durationMillis.
     */
    public void animateX(int durationMillis) {
        invalidate();
    }

    /**
     * This and the other touch, drag, scale, pinch, highlight and listener setters are ignored, so
     * the stub chart answers no touches, unlike MPAndroidChart.
     */
    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setOnChartValueSelectedListener(c listener) {
    }

    public void setData(LineData data) {
        this.data = data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawGridBackground) {
            canvas.drawColor(gridBackgroundColor);
        }
        if (data == null) {
            return;
        }
        // The y range here always starts at 0, not at the data's lowest value as MPAndroidChart's
        // automatic axis does.
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = 0f;
        for (LineDataSet set : data.sets()) {
            for (Entry e : set.entries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (xAxis.hasRange()) {
            minX = xAxis.min();
            maxX = xAxis.max();
        }
        if (maxX <= minX || maxY <= 0f) {
            maxY = Math.max(maxY, 1f);
            maxX = Math.max(maxX, minX + 1f);
        }
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float density = getResources().getDisplayMetrics().density;
        float h = getHeight() - getPaddingTop() - getPaddingBottom()
                - legend.draw(canvas, data.sets(), getPaddingLeft(), getHeight() - getPaddingBottom(), density);
        for (LineDataSet set : data.sets()) {
            float px = 0, py = 0;
            boolean first = true;
            for (Entry e : set.entries()) {
                float x = getPaddingLeft() + (e.getX() - minX) / (maxX - minX) * w;
                float y = getPaddingTop() + h - e.getY() / maxY * h;
                paint.setColor(set.lineColor());
                paint.setStrokeWidth(set.lineWidth() * density);
                if (!first) {
                    canvas.drawLine(px, py, x, y, paint);
                }
                paint.setColor(set.circleColor());
                canvas.drawCircle(x, y, set.circleRadius() * density, paint);
                px = x;
                py = y;
                first = false;
            }
        }
    }
}
