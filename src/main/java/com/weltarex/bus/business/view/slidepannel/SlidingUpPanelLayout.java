package com.weltarex.bus.business.view.slidepannel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The sliding-up panel library's layout of two children, the main view and a panel along the bottom
 * edge that the driver drags open; setScale sets where the opening panel first stops, as a share of
 * the layout's height.
 */
public class SlidingUpPanelLayout extends com.sothree.slidinguppanel.SlidingUpPanelLayout {

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScale(float scale) {
        setAnchorPoint(scale);
    }
}
