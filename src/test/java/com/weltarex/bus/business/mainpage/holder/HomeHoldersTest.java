/*
 * Binds each home feed row holder to a row inflated from its own layout and checks what the row
 * then shows or does: the sales summary and a shortcut, a two-channel line chart with its legend,
 * and the notice marquee. Entities are parsed from JSON strings with Gson. The chart is drawn onto
 * a real bitmap so that its pixels and the texts it draws can be checked, and rebinding the same
 * holder checks that old data does not linger.
 */
package com.weltarex.bus.business.mainpage.holder;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.weltarex.bus.business.R;
import com.weltarex.bus.business.framework.view.marqueen.MarqueeView;
import com.weltarex.bus.business.model.mainpage.MenuEntity;
import com.weltarex.bus.business.model.mainpage.NotifyEntity;
import com.weltarex.bus.business.model.mainpage.StaticEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ctrip.android.reactnative.CRNURL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rows of the home feed, bound from the bus server's answers as the feed binds them.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeHoldersTest {

    /**
     * The application context is shared by the inflater, the parent and the holders, and it is the
     * context whose started activities the shortcut test reads.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private final FrameLayout parent = new FrameLayout(context);

    private View inflate(int layout) {
        // Passing the parent without attaching lets the row take its layout parameters while
        // staying detached.
        return LayoutInflater.from(context).inflate(layout, parent, false);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void summaryShowsTodaysSalesAndItsShortcutsOpenTheirPages() {
        View row = inflate(R.layout.home_menu_view);
        MenuViewHolder holder = new MenuViewHolder(context, row);
        // The amount 1280.5 must come out exactly as written, with no rounding or padding.
        holder.bind(new Gson().fromJson("{\"code\":1,\"data\":{\"saleAmount\":1280.5,\"orderCount\":12,\"ticketCount\":30}}", MenuEntity.class));
        assertEquals("1280.5", text(row, R.id.tv_sell_count));
        assertEquals("12", text(row, R.id.user_count));
        assertEquals("30", text(row, R.id.tv_ticket_count));

        row.findViewById(R.id.ll_refund_ticket).performClick();
        // The next activity the application started holds the page address as a serializable
        // extra.
        Intent page = shadowOf(context).getNextStartedActivity();
        assertEquals("/rn_cyx/index.android.js?CRNModuleName=cyxrn&CRNType=1&reuseInstance=1&initialPage=RefundOrder",
                ((CRNURL) page.getSerializableExtra("ComponentName")).getUrl());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chartDrawsALinePerChannelAndTheirLegend() {
        View row = inflate(R.layout.home_static_view);
        ChartViewHolder holder = new ChartViewHolder(context, row);
        // The first channel climbs from 0 to 8 at hour 12 and falls to 2; the second holds 4 from
        // hour 0 to hour 24, half the first channel's top.
        holder.bind(new Gson().fromJson("{\"chartDesc\":\"今日售票\",\"chart\":["
                + "{\"channelName\":\"线上\",\"channel\":[{\"time\":0,\"count\":0},{\"time\":12,\"count\":8},{\"time\":24,\"count\":2}]},"
                + "{\"channelName\":\"线下\",\"channel\":[{\"time\":0,\"count\":4},{\"time\":24,\"count\":4}]}]}", StaticEntity.StaticEntityItem.class));
        assertEquals("今日售票", text(row, R.id.tv_title));

        View chart = row.findViewById(R.id.chart);
        // Measured and laid out at exactly 480 by 240, so the pixel rows and columns checked below
        // map to fixed places in the plot.
        chart.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 480, 240);
        // Native graphics mode makes the drawing write real pixels to this bitmap, which the
        // colour checks need.
        Bitmap bitmap = Bitmap.createBitmap(480, 240, Bitmap.Config.ARGB_8888);
        final List<String> texts = new ArrayList<>();
        // The canvas subclass records every text it is asked to draw while still drawing it, so
        // the legend labels can be compared in order.
        Canvas canvas = new Canvas(bitmap) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                super.drawText(text, x, y, paint);
            }
        };
        chart.draw(canvas);
        // colors[0] is looked for at the peak, and colors[1] at the flat line and in the legend.
        int[] colors = {com.github.mikephil.charting.i.a.g[0], com.github.mikephil.charting.i.a.g[1]};
        // The second channel is flat at half the top value, the legend taking the bottom rows:
        // its colour crosses the middle column above the middle row.
        boolean flatLine = false;
        for (int y = 60; y < 120; y++) {
            flatLine |= bitmap.getPixel(240, y) == colors[1];
        }
        assertTrue(flatLine);
        // The first channel peaks at noon, in the top rows of the middle column.
        boolean peak = false;
        for (int y = 0; y < 30; y++) {
            peak |= bitmap.getPixel(240, y) == colors[0];
        }
        assertTrue(peak);
        // The legend names each channel beside a short line in its colour, along the bottom.
        assertEquals(Arrays.asList("线上", "线下"), texts);
        boolean legendLine = false;
        // One index walks all 480 columns of rows 200 to 239, the bottom 40 rows: i = 481 reads
        // column 1 of row 201.
        for (int i = 0; i < 480 * 40; i++) {
            legendLine |= bitmap.getPixel(i % 480, 200 + i / 480) == colors[1];
        }
        assertTrue(legendLine);

        // Rebound to an item without chart data, the row no longer draws the old channels.
        holder.bind(new Gson().fromJson("{\"chartDesc\":\"昨日售票\"}", StaticEntity.StaticEntityItem.class));
        // The recorded texts are cleared first, so an empty list proves the redraw drew no text at
        // all, legend included.
        texts.clear();
        chart.draw(canvas);
        assertTrue(texts.isEmpty());
    }

    @Test
    public void noticesFlipInTheMarquee() {
        View row = inflate(R.layout.home_notify_view);
        NotifyViewHolder holder = new NotifyViewHolder(context, row);
        holder.bind(new Gson().fromJson("{\"data\":[{\"title\":\"明日停运\"},{\"title\":\"新线开通\"}]}", NotifyEntity.class));
        MarqueeView marquee = row.findViewById(R.id.marqueeView);
        // One child per notice, in the order given.
        assertEquals(2, marquee.getChildCount());
        // Each child is a RelativeLayout whose first child shows the title, so child 1 holds the
        // second notice.
        assertEquals("新线开通", ((TextView) ((RelativeLayout) marquee.getChildAt(1)).getChildAt(0)).getText().toString());
        assertTrue(marquee.isFlipping());
    }
}
