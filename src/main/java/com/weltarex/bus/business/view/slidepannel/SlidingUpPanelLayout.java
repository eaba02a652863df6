package com.weltarex.bus.business.view.slidepannel;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A layout of two children: the main view, which fills it, and a panel over it along the bottom
 * edge that the driver drags between its collapsed height and its full height (scale of the
 * layout's height). A drag inside the scrollable view moves the panel only while that view is at
 * its start.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    private final ViewDragHelper dragHelper;
    private final int collapsedHeight;
    private float scale = 1f;
    private View scrollableView;
    /** The part of the panel shown, in px; -1 until the first layout. */
    private int shown = -1;
    private final boolean fromTop;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, false);
    }

    SlidingUpPanelLayout(Context context, AttributeSet attrs, boolean fromTop) {
        super(context, attrs);
        this.fromTop = fromTop;
        collapsedHeight = (int) (68 * context.getResources().getDisplayMetrics().density);
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
    }

    public void setScale(float scale) {
        this.scale = scale;
        requestLayout();
    }

    public void setScrollableView(View scrollableView) {
        this.scrollableView = scrollableView;
    }

    private View panel() {
        return getChildAt(1);
    }

    private int panelHeight() {
        return (int) (getMeasuredHeight() * scale);
    }

    /** The panel's top for a shown height. */
    private int topFor(int shownHeight) {
        return fromTop ? shownHeight - panelHeight() : getMeasuredHeight() - shownHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        panel().measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(panelHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        getChildAt(0).layout(0, 0, r - l, b - t);
        if (shown < 0) {
            shown = Math.min(collapsedHeight, panelHeight());
        }
        shown = Math.min(shown, panelHeight());
        int top = topFor(shown);
        panel().layout(0, top, r - l, top + panelHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        dragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // The panel's own list scrolls first; at its start the drag moves the panel.
            return child == panel() && (scrollableView == null || !scrollableView.canScrollVertically(fromTop ? 1 : -1));
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return panelHeight() - collapsedHeight;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            int a = topFor(Math.min(collapsedHeight, panelHeight())), z = topFor(panelHeight());
            return Math.max(Math.min(a, z), Math.min(Math.max(a, z), top));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            shown = fromTop ? top + panelHeight() : getMeasuredHeight() - top;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int collapsed = Math.min(collapsedHeight, panelHeight());
            boolean open = fromTop ? yvel > 0 || (yvel == 0 && shown > (collapsed + panelHeight()) / 2)
                    : yvel < 0 || (yvel == 0 && shown > (collapsed + panelHeight()) / 2);
            dragHelper.settleCapturedViewAt(0, topFor(open ? panelHeight() : collapsed));
            invalidate();
        }
    }
}
