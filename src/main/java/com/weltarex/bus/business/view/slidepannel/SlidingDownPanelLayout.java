package com.weltarex.bus.business.view.slidepannel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The sliding panel along the top edge (android:gravity="top"): the driver drags it down to open it.
 */
public class SlidingDownPanelLayout extends SlidingUpPanelLayout {

    public SlidingDownPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingDownPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
