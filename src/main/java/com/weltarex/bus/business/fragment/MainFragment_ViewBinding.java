/*
 * Connects MainFragment's view fields to views found by id in the given root layout and releases
 * them on unbind. findRequiredViewAsType fails when a view is missing or has another type, so
 * every listed id must exist in the layout with a matching class. After unbind these fields are
 * null, and MainFragment's late callbacks check mListView and tvCalendar for null before using
 * them.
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
import com.weltarex.bus.business.framework.view.refreshload.RefreshLoadMoreListView;

public class MainFragment_ViewBinding implements Unbinder {
  private MainFragment target;

  @UiThread
  public MainFragment_ViewBinding(MainFragment target, View source) {
    this.target = target;

    target.llLeftTitle = Utils.findRequiredViewAsType(source, R.id.ll_left, "field 'llLeftTitle'", LinearLayout.class);
    target.llRightTitle = Utils.findRequiredViewAsType(source, R.id.ll_right, "field 'llRightTitle'", LinearLayout.class);
    // The listview entry is looked up as RefreshLoadMoreListView, so in the layout it must be that
    // class or a subclass.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", RefreshLoadMoreListView.class);
    target.tvCalendar = Utils.findRequiredViewAsType(source, R.id.tv_calendar, "field 'tvCalendar'", TextView.class);
    target.tvLeft = Utils.findRequiredViewAsType(source, R.id.tv_left, "field 'tvLeft'", TextView.class);
    target.tvLastDay = Utils.findRequiredViewAsType(source, R.id.tv_last_day, "field 'tvLastDay'", TextView.class);
    target.ivPreDay = Utils.findRequiredViewAsType(source, R.id.iv_pre, "field 'ivPreDay'", ImageView.class);
    target.ivNextDay = Utils.findRequiredViewAsType(source, R.id.iv_next, "field 'ivNextDay'", ImageView.class);
    target.tvNextDay = Utils.findRequiredViewAsType(source, R.id.tv_next_day, "field 'tvNextDay'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.ivLeftTitle = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeftTitle'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainFragment target = this.target;
    // A second unbind throws because target was already cleared. @CallSuper requires overriding
    // code to call this method, so all eleven fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llLeftTitle = null;
    target.llRightTitle = null;
    target.mListView = null;
    target.tvCalendar = null;
    target.tvLeft = null;
    target.tvLastDay = null;
    target.ivPreDay = null;
    target.ivNextDay = null;
    target.tvNextDay = null;
    target.tvTitle = null;
    target.ivLeftTitle = null;
  }
}
