/*
 * Binds the title text and menu list of an OrderPageFragment's layout into its fields when
 * constructed, and nulls them again in unbind. Each lookup searches the given root view by id and
 * throws if the view is absent or of another type.
 */
package com.weltarex.bus.business.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltarex.bus.business.R;

public class OrderPageFragment_ViewBinding implements Unbinder {
  private OrderPageFragment target;

  @UiThread
  public OrderPageFragment_ViewBinding(OrderPageFragment target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.ryMenuList = Utils.findRequiredViewAsType(source, R.id.ry_menu_list, "field 'ryMenuList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderPageFragment target = this.target;
    // Unbinding clears target, so a second unbind throws here; each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.ryMenuList = null;
  }
}
