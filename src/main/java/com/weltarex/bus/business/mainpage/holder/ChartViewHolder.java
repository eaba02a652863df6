/*
 * Draws one StaticEntityItem as a line chart of counts by hour. The constructor looks up the chart
 * and title views and builds 25 x-axis labels, "0h" through "24h". bind restyles the chart on
 * every call, then turns each channel into one line data set, colored from a fixed four-entry
 * palette. The x-axis formatter maps each axis value to a label by index, so data times are
 * expected to fall within 0–24. The holder registers itself as the chart's value-selected
 * listener, and every interface method it implements has an empty body.
 */
package com.weltarex.bus.business.mainpage.holder;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.weltarex.bus.business.R;
import com.weltarex.bus.business.framework.util.DensityUtil;
import com.weltarex.bus.business.model.mainpage.StaticEntity;

import java.util.ArrayList;
import java.util.List;

public class ChartViewHolder extends BaseViewHolder<StaticEntity.StaticEntityItem>
        implements com.github.mikephil.charting.listener.b, com.github.mikephil.charting.listener.c {

    private LineChart chart;
    private TextView titleText;
    /**
     * Filled once in the constructor with indexes 0 to 24; the x-axis formatter reads it by
     * truncated axis value.
     */
    private List<String> labels = new ArrayList<>();

    /**
     * Data set i takes colors[i % 4], so a fifth channel reuses the first color.
     */
    private final int[] colors = new int[] {
            com.github.mikephil.charting.i.a.g[0],
            com.github.mikephil.charting.i.a.g[1],
            com.github.mikephil.charting.i.a.g[2],
            com.github.mikephil.charting.i.a.g[3]
    };

    public ChartViewHolder(Context context, View itemView) {
        super(context, itemView);

        chart = itemView.findViewById(R.id.chart);
        titleText = itemView.findViewById(R.id.tv_title);

        // The bound is inclusive, so the loop makes 25 labels and label index equals the hour.
        for (int i = 0; i <= 24; i++) {
            labels.add(i + "h");
        }

    }

    @Override
    public void bind(StaticEntity.StaticEntityItem staticEntity) {

        titleText.setText(staticEntity.getChartDesc());

        chart.setDrawGridBackground(true);

        // The grid background and the chart background (set further down) both use the same white
        // resource, so the plot area blends into the chart.
        chart.setGridBackgroundColor(context.getResources().getColor(R.color.white));

        chart.getDescription().c(false);

        chart.setDrawBorders(false);

        chart.setBackgroundColor(context.getResources().getColor(R.color.white));

        // The X-direction animation runs for 2000 ms on every bind, including rebinds of a
        // recycled holder.
        chart.animateX(2000);

        chart.getAxisRight().c(false);
        chart.getAxisLeft().b(true);
        chart.getAxisLeft().a(Color.parseColor("#ffffff"));
        chart.getAxisLeft().a(true);

        chart.getXAxis().b(false);
        chart.getXAxis().a(false);
        chart.getXAxis().a(XAxis.XAxisPosition.BOTTOM);
        // The axis value is truncated to an int index, so v = 3.7 gives labels.get(3) = "3h". Any
        // v of 25 or more returns "", so no label is drawn there.
        chart.getXAxis().a(new com.github.mikephil.charting.c.e() {
            @Override
            public String a(float v, com.github.mikephil.charting.components.a axisBase) {
                if (labels != null && labels.size() > (int) v) {
                    return labels.get((int) v);
                } else {
                    return "";
                }
            }
        });

        chart.getXAxis().b(0.0F);
        chart.getXAxis().c(24.0F);
        chart.getXAxis().a(1f);

        // enable touch gestures
        chart.setTouchEnabled(true);
        // enable scaling and dragging
        chart.setDragEnabled(true);
        // Only horizontal scaling is allowed; vertical scaling and pinch zoom (below) stay off, so
        // the y range follows the data.
        chart.setScaleXEnabled(true);
        chart.setScaleYEnabled(false);

        // Taps and drags do not highlight values.
        chart.setHighlightPerTapEnabled(false);
        chart.setHighlightPerDragEnabled(false);

        chart.setPinchZoom(false);

        Legend l = chart.getLegend();
        l.a(Legend.LegendForm.LINE);
        l.f(11f);
        l.c(Color.parseColor("#333333"));
        l.a(Legend.LegendVerticalAlignment.BOTTOM);
        l.a(Legend.LegendHorizontalAlignment.LEFT);
        l.a(Legend.LegendOrientation.HORIZONTAL);
        l.a(false);
        l.b(true);
        // The 20 dp value is converted to pixels for the device's screen density before it reaches
        // the legend.
        l.a(DensityUtil.dp2px(context, 20.0F));

        chart.setOnChartValueSelectedListener(this);

        ArrayList<com.github.mikephil.charting.e.b.f> dataSets = new ArrayList<>();

        // The styling above is applied even when there is no chart data. In that case the
        // previous data is cleared so the chart shows nothing.
        if (null == staticEntity || null == staticEntity.getChart() || staticEntity.getChart().size() == 0) {
            chart.setData(null);
            chart.invalidate();
            return;
        }

        // The index i also picks the color, and skipped null channels still use up an index, so
        // colors follow position in the source list.
        for (int i = 0; i < staticEntity.getChart().size(); i++) {
            StaticEntity.Channel channelItem = staticEntity.getChart().get(i);
            if (null == channelItem) {
                continue;
            }

            List<Entry> values = new ArrayList<>();
            // Each point uses time as x and count as y. A channel with a null list still produces
            // an empty data set that keeps its name.
            List<StaticEntity.TimeCount> timeCounts = channelItem.getChannel();
            if (null != timeCounts) {
                for (int j = 0; j < timeCounts.size(); j++) {
                    values.add(new Entry(timeCounts.get(j).getTime(), timeCounts.get(j).getCount()));
                }
            }

            LineDataSet d = new LineDataSet(values, channelItem.getChannelName());
            d.a(YAxis.AxisDependency.LEFT);
            d.c(2.5f);
            d.b(3f);
            d.a(false);
            d.a(LineDataSet.Mode.LINEAR);
            // For example, i = 5 gives 5 % 4 = 1 and uses colors[1].
            int color = colors[i % colors.length];
            d.c(color);
            d.g(color);

            dataSets.add(d);
        }

        // create a data object with the datasets
        LineData data = new LineData(dataSets);

        // set data
        chart.setData(data);

        // Redraws the chart so the newly set data and styling appear.
        chart.invalidate();

    }

    /**
     * This method and the interface methods after it have empty bodies, so any event or value
     * selection passed to them has no effect.
     */
    @Override
    public void a() {

    }

    @Override
    public void a(MotionEvent event) {

    }

    @Override
    public void a(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void a(MotionEvent me, MotionEvent lastEvent, float velocityX, float velocityY) {

    }

    @Override
    public void a(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void a(Entry e, com.github.mikephil.charting.d.d h) {

    }

    @Override
    public void b(MotionEvent me) {

    }

    @Override
    public void b(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void b(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void c(MotionEvent me) {

    }
}
