/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves.
 * The app calls it through the short member names of a shrunk build; they are kept as written.
 * This is the chart gesture listener (OnChartGestureListener).
 */
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;

public interface b {

    void a(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture);

    void b(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture);

    void a(MotionEvent me);

    void b(MotionEvent me);

    void c(MotionEvent me);

    void a(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY);

    void a(MotionEvent me, float scaleX, float scaleY);

    void b(MotionEvent me, float dX, float dY);
}
