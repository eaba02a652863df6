/*
 * Does nothing until attach runs, which installs this manager, then the snap helper, requests the
 * start position, and adds a scroll listener that reports the snapped view's adapter position.
 */
package com.weltarex.bus.business.framework.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Lays items out in a row (orientation 0) or column and snaps the one nearest the middle to the
 * centre after each fling, telling the listener which item that is.
 */
public class GalleryLayoutManager extends LinearLayoutManager {

    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private OnItemSelectedListener onItemSelectedListener;

    public GalleryLayoutManager(int orientation) {
        // Any orientation other than 0 gives a vertical layout, and items are never laid out in
        // reverse.
        super(null, orientation == 0 ? HORIZONTAL : VERTICAL, false);
    }

    public void attach(final RecyclerView recyclerView, int startPosition) {
        recyclerView.setLayoutManager(this);
        snapHelper.attachToRecyclerView(recyclerView);
        // scrollToPosition only records the target, which is applied on the next layout pass.
        scrollToPosition(startPosition);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                View centre = snapHelper.findSnapView(GalleryLayoutManager.this);
                // Drags and settling also land here, but only the idle state with a centre view
                // reports, so a fling reports once after it snaps; the listener is read here, so
                // it may be set after attach.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && centre != null && onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(view, centre, getPosition(centre));
                }
            }
        });
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(RecyclerView recyclerView, View item, int position);
    }
}
