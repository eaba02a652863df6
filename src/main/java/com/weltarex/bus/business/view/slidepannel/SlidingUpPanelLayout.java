package com.weltarex.bus.business.view.slidepannel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The sliding-up panel library's layout of two children: the main view, which fills it, and a
 * panel over it along the edge its android:gravity names, that the driver drags between its
 * collapsed height and its full height (scale of the layout's height); no shade or shadow falls on
 * the main view.
 */
public class SlidingUpPanelLayout extends com.sothree.slidinguppanel.SlidingUpPanelLayout {

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverlayed(true);
        setCoveredFadeColor(0);
        setShadowHeight(0);
    }

    public void setScale(float scale) {
        ((LayoutParams) getChildAt(1).getLayoutParams()).weight = scale;
        requestLayout();
    }
}
