/*
 * Takes the prebuilt views of a MarqueeBaseAdapter as its ViewFlipper children and gives each a
 * click handler that reports the view, its data item and its index.
 */
package com.weltarex.bus.business.framework.view.marqueen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

import com.weltarex.bus.business.framework.util.listener.ItemClickListener;

/**
 * Flips through the item views of its adapter, one at a time.
 */
public class MarqueeView<V extends View, E> extends ViewFlipper {

    private MarqueeBaseAdapter<V, E> factory;
    private ItemClickListener<V, E> onItemClickListener;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each child stays up for 3000 ms; flipping begins only through ViewFlipper's
        // startFlipping or autoStart.
        setFlipInterval(3000);
    }

    public void setMarqueeFactory(MarqueeBaseAdapter<V, E> factory) {
        this.factory = factory;
        // Old children go first, so calling this again with the same adapter re-adds its views
        // without giving them a second parent.
        removeAllViews();
        for (int i = 0; i < factory.getMarqueeViews().size(); i++) {
            final V view = factory.getMarqueeViews().get(i);
            final int position = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The item is looked up by index in the current adapter's data at tap
                        // time, and the listener is read then too, so it may be set later.
                        onItemClickListener.onItemClick(view, MarqueeView.this.factory.getData().get(position), position);
                    }
                }
            });
            addView(view);
        }
    }

    public void setOnItemClickListener(ItemClickListener<V, E> listener) {
        onItemClickListener = listener;
    }
}
