/*
 * Adds nothing to LinearLayoutManager; its one constructor passes context, orientation and the
 * reverse-layout flag straight through.
 */
package com.weltarex.bus.business.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The home feed's layout manager.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
