/*
 * Fills TodayFragment's recyclerView and mSwipeRefreshLayout fields from the inflated view by id,
 * and clears them again on unbind.
 */
package com.weltarex.bus.business.fragment.firstpage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltarex.bus.business.R;

public class TodayFragment_ViewBinding implements Unbinder {
  private TodayFragment target;

  @UiThread
  public TodayFragment_ViewBinding(TodayFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with the field name in its message if the id is absent or the
    // view has a different type.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.ry_Layout, "field 'recyclerView'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TodayFragment target = this.target;
    // The target is set to null before the fields are cleared, so a second unbind throws instead
    // of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.mSwipeRefreshLayout = null;
  }
}
