/*
 * Turns touch gestures into one pixel offset and turns that offset back into an adapter index.
 * Drags move offset directly, while flings hand it to the OverScroller, whose frames computeScroll
 * copies back into offset. When motion stops (the finger lifts with no fling running, or the
 * scroller finishes), snap rounds offset to a whole item, animating if needed, and a second pass
 * through snap commits currentItem. onDraw reads only offset, so drawing and selection depend on
 * that one field. setAdapter, setCurrentItem and setWrapSelectorWheel stop any running scroll and
 * rebuild offset from currentItem.
 */
package ctrip.android.basebusiness.ui.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

/**
 * A vertical wheel that shows five of its adapter's items, the selected one in the middle between
 * two lines. Dragging or flinging turns it; it always comes to rest on an item. The listener hears
 * only of selections the user makes, not of setCurrentItem or setAdapter. By default the wheel
 * wraps round when it has at least as many items as it shows.
 */
public class WheelPickerView extends View {
    /**
     * Sets the measured height to five rows; VISIBLE_ITEMS / 2 gives two rows above and two below
     * the middle one.
     */
    private static final int VISIBLE_ITEMS = 5;
    /**
     * Duration in ms of the snap animation passed to startScroll.
     */
    private static final int SNAP_DURATION = 200;

    private WheelAdapter adapter;
    private int currentItem;
    private boolean wrapSelectorWheel = true;
    private OnItemSelectedListener onItemSelectedListener;

    /**
     * Row pitch in px (40dp, for example 80 px at density 2), shared by offset, drawing and
     * measuring.
     */
    private final int itemHeight;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * Scroll position in px: item i sits in the middle when offset is i * itemHeight. While
     * wrapping it may run past either end during a scroll.
     */
    private int offset;
    /**
     * Drives both flings and snap animations; computeScroll copies its current position into
     * offset.
     */
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPickerView wheelPicker, int position);
    }

    public WheelPickerView(Context context) {
        this(context, null);
    }

    public WheelPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = (int) (40 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#999999"));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        selectedTextPaint.setTextAlign(Paint.Align.CENTER);
        selectedTextPaint.setColor(Color.parseColor("#333333"));
        selectedTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        linePaint.setColor(Color.parseColor("#DDDDDD"));
        linePaint.setStrokeWidth(density);
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops any fling or snap so that a touch catches the wheel where it is.
                scroller.forceFinished(true);
                if (getParent() != null) {
                    // Keeps an enclosing scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous y minus the current y, so moving the finger up raises
                // offset and brings later items to the middle.
                offset = clamp(offset + (int) distanceY);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // While wrapping, the bounds are half the int range, which leaves the fling room
                // in both directions; without wrapping it stops at the first and last item.
                int min = isWrapping() ? Integer.MIN_VALUE / 2 : 0;
                int max = isWrapping() ? Integer.MAX_VALUE / 2 : (getCount() - 1) * itemHeight;
                // The velocity is negated because a downward finger should lower offset, the
                // reverse of screen y.
                scroller.fling(0, offset, 0, (int) -velocityY, 0, 0, min, max);
                invalidate();
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Otherwise a fling over the old items would keep moving offset after it is reset below.
        scroller.forceFinished(true);
        // A shorter list keeps the selection on its last item.
        int count = getCount();
        // For example, currentItem 7 with five new items becomes 4; an empty adapter gives 0.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        offset = currentItem * itemHeight;
        // The width from onMeasure depends on the widest item text, so a new adapter needs a new
        // layout.
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /**
     * An index outside the adapter leaves the selection as it is.
     */
    public void setCurrentItem(int index) {
        // With no adapter getCount is 0, so every index returns here.
        if (index < 0 || index >= getCount()) {
            return;
        }
        scroller.forceFinished(true);
        currentItem = index;
        offset = index * itemHeight;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void setWrapSelectorWheel(boolean wrapSelectorWheel) {
        this.wrapSelectorWheel = wrapSelectorWheel;
        scroller.forceFinished(true);
        // While wrapping, offset may have run past either end; rebuilding it from currentItem
        // brings it back inside the range that clamp enforces once wrapping is off.
        offset = currentItem * itemHeight;
        invalidate();
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private boolean isWrapping() {
        return wrapSelectorWheel && getCount() >= VISIBLE_ITEMS;
    }

    private int clamp(int value) {
        if (isWrapping()) {
            return value;
        }
        // Keeps offset between the first and last item, for example 0..720 for 10 items at 80 px;
        // with no items both ends collapse to 0.
        return Math.max(0, Math.min(value, (getCount() - 1) * itemHeight));
    }

    private String getItemText(int index) {
        // String.valueOf shows a null item as "null" instead of throwing.
        return String.valueOf(adapter.getItem(index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxWidth = 0;
        for (int i = 0; i < getCount(); i++) {
            // Every item is measured with the larger selected paint, so any item fits once it is
            // centred.
            maxWidth = Math.max(maxWidth, selectedTextPaint.measureText(getItemText(i)));
        }
        // Adds half a row height of width, 40 px at density 2, plus the horizontal padding.
        int width = (int) maxWidth + itemHeight / 2 + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        // resolveSize lets an exact or at-most spec override the wanted size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        // Each line sits half a row from the centre, so together they frame the middle slot.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float centerX = getWidth() / 2f;
        // floor, unlike int division, rounds negative offsets down: offset -30 at 80 px gives row
        // -1, not 0.
        int middle = (int) Math.floor(offset / (float) itemHeight);
        // Covers three rows on each side of the middle: two fully visible rows plus one that is
        // partly scrolled in.
        for (int i = middle - VISIBLE_ITEMS / 2 - 1; i <= middle + VISIBLE_ITEMS / 2 + 1; i++) {
            int index = i;
            if (isWrapping()) {
                // The double modulo maps negative rows into range: row -1 with 10 items shows item
                // 9.
                index = ((i % count) + count) % count;
            } else if (i < 0 || i >= count) {
                continue;
            }
            float dy = i * itemHeight - offset;
            // The row within half an item of the centre is drawn selected: with offset 100 at 80
            // px, row 1 has dy -20 and is chosen.
            Paint paint = Math.abs(dy) < itemHeight / 2f ? selectedTextPaint : textPaint;
            // Subtracts half of ascent plus descent so that the glyphs are vertically centred on
            // the row's centre.
            float baseline = centerY + dy - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(getItemText(index), centerX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCount() == 0) {
            // With no items the touch is declined, so it can go to other views.
            return false;
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // onFling runs inside the detector on ACTION_UP and leaves the scroller running, so
        // snapping waits for computeScroll; after a plain drag the wheel snaps here.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            snap();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            invalidate();
            if (scroller.isFinished()) {
                // After a fling this starts the snap animation; after a snap animation, snap finds
                // offset already on an item and commits it.
                snap();
            }
        }
    }

    /**
     * Scrolls to the nearest item; once there, makes it the selection and tells the listener if it
     * changed.
     */
    private void snap() {
        // Rounds to the nearest row: offset 130 at 80 px is 1.625, which gives 2 and a target of
        // 160; clamp keeps a non-wrapping target in range.
        int target = clamp(Math.round(offset / (float) itemHeight) * itemHeight);
        if (target != offset) {
            // When this animation ends, computeScroll calls snap again, and the target then equals
            // offset.
            scroller.startScroll(0, offset, 0, target - offset, SNAP_DURATION);
            invalidate();
            return;
        }
        int count = getCount();
        // Folds a wrapped offset back to an index: offset -160 with 10 items is row -2, which
        // gives item 8 and offset 640, so offset does not keep growing across turns.
        int index = ((offset / itemHeight) % count + count) % count;
        offset = index * itemHeight;
        // Only a change notifies the listener; after setCurrentItem, a snap onto that same item
        // stays silent.
        if (index != currentItem) {
            currentItem = index;
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(this, index);
            }
        }
    }
}
