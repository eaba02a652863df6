/*
 * Binds the thirteen views of a PayRecordFragment's layout, covering the title bar, the date
 * label, the previous- and next-day controls and the record list, into its fields, and nulls them
 * all in unbind. Each lookup searches the given root view by id and throws if the view is absent
 * or of another type, so the layout must contain every id listed. The fragment may use these
 * fields only between construction and unbind, when they are all reset to null.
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

public class PayRecordFragment_ViewBinding implements Unbinder {
  private PayRecordFragment target;

  @UiThread
  public PayRecordFragment_ViewBinding(PayRecordFragment target, View source) {
    // The target is kept only so that unbind can reach the same fragment later.
    this.target = target;

    // findRequiredViewAsType both finds and casts the view, and the quoted field name appears in
    // its error message if the id is missing or the type differs.
    target.llLeft = Utils.findRequiredViewAsType(source, R.id.ll_left, "field 'llLeft'", LinearLayout.class);
    target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    target.tvLeft = Utils.findRequiredViewAsType(source, R.id.tv_left, "field 'tvLeft'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.llRight = Utils.findRequiredViewAsType(source, R.id.ll_right, "field 'llRight'", LinearLayout.class);
    target.tvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tvRight'", TextView.class);
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", ImageView.class);
    target.tvCalendar = Utils.findRequiredViewAsType(source, R.id.tv_calendar, "field 'tvCalendar'", TextView.class);
    target.tvNextDay = Utils.findRequiredViewAsType(source, R.id.tv_next_day, "field 'tvNextDay'", TextView.class);
    target.tvLastDay = Utils.findRequiredViewAsType(source, R.id.tv_last_day, "field 'tvLastDay'", TextView.class);
    // The arrows are bound from iv_next and iv_pre, while the fields are named ivNextDay and
    // ivPreDay.
    target.ivNextDay = Utils.findRequiredViewAsType(source, R.id.iv_next, "field 'ivNextDay'", ImageView.class);
    target.ivPreDay = Utils.findRequiredViewAsType(source, R.id.iv_pre, "field 'ivPreDay'", ImageView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", RefreshLoadMoreListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PayRecordFragment target = this.target;
    // A cleared target means unbind already ran, so calling it twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The same thirteen fields the constructor set are nulled, so none of them keeps a view alive
    // after unbind.
    target.llLeft = null;
    target.ivLeft = null;
    target.tvLeft = null;
    target.tvTitle = null;
    target.llRight = null;
    target.tvRight = null;
    target.ivRight = null;
    target.tvCalendar = null;
    target.tvNextDay = null;
    target.tvLastDay = null;
    target.ivNextDay = null;
    target.ivPreDay = null;
    target.mListView = null;
  }
}
