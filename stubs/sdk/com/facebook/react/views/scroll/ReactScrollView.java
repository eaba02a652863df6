// Stand-in for React Native (com.facebook.react): the scroll view of JS's ScrollView, whose overflow
// ("hidden" or "visible") decides whether it clips its children.
package com.facebook.react.views.scroll;

import android.content.Context;
import android.widget.ScrollView;

public class ReactScrollView extends ScrollView {
    private String overflow = "hidden";

    public ReactScrollView(Context context) {
        super(context);
    }

    public String getOverflow() {
        return overflow;
    }

    public void setOverflow(String overflow) {
        this.overflow = overflow;
        setClipChildren(!"visible".equals(overflow));
        invalidate();
    }
}
