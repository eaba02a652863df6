/*
 * Binds the twelve tab views of MainTabFragment to its fields from the inflated layout, and clears
 * them again on unbind, following the ButterKnife Unbinder pattern. The constructor looks up each
 * view by id with Utils.findRequiredViewAsType, which fails when a view is missing or has another
 * type. unbind nulls every field, so the fragment holds no views once it has run. The target
 * reference is dropped first, so a second unbind call throws.
 */
package com.weltarex.bus.business.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltarex.bus.business.R;

public class MainTabFragment_ViewBinding implements Unbinder {
  private MainTabFragment target;

  @UiThread
  public MainTabFragment_ViewBinding(MainTabFragment target, View source) {
    this.target = target;

    // The quoted field name appears in the error that findRequiredViewAsType raises when the id is
    // absent or the view is not a LinearLayout.
    target.llFirstPage = Utils.findRequiredViewAsType(source, R.id.ll_first_page, "field 'llFirstPage'", LinearLayout.class);
    target.llTask = Utils.findRequiredViewAsType(source, R.id.ll_task, "field 'llTask'", LinearLayout.class);
    target.llOrder = Utils.findRequiredViewAsType(source, R.id.ll_order, "field 'llOrder'", LinearLayout.class);
    target.llMine = Utils.findRequiredViewAsType(source, R.id.ll_mine, "field 'llMine'", LinearLayout.class);
    target.tvFristPage = Utils.findRequiredViewAsType(source, R.id.tv_first_page, "field 'tvFristPage'", TextView.class);
    target.tvTask = Utils.findRequiredViewAsType(source, R.id.tv_task, "field 'tvTask'", TextView.class);
    target.tvOrder = Utils.findRequiredViewAsType(source, R.id.tv_order, "field 'tvOrder'", TextView.class);
    target.tvMine = Utils.findRequiredViewAsType(source, R.id.tv_mine, "field 'tvMine'", TextView.class);
    target.ivFirstPage = Utils.findRequiredViewAsType(source, R.id.iv_first_page, "field 'ivFirstPage'", ImageView.class);
    target.ivTask = Utils.findRequiredViewAsType(source, R.id.iv_task, "field 'ivTask'", ImageView.class);
    target.ivOrder = Utils.findRequiredViewAsType(source, R.id.iv_order, "field 'ivOrder'", ImageView.class);
    target.ivMine = Utils.findRequiredViewAsType(source, R.id.iv_mine, "field 'ivMine'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainTabFragment target = this.target;
    // Guards against a second unbind: target is set to null just below, so a repeat call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llFirstPage = null;
    target.llTask = null;
    target.llOrder = null;
    target.llMine = null;
    target.tvFristPage = null;
    target.tvTask = null;
    target.tvOrder = null;
    target.tvMine = null;
    target.ivFirstPage = null;
    target.ivTask = null;
    target.ivOrder = null;
    target.ivMine = null;
  }
}
