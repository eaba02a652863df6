/*
 * Connects the fragment's annotated fields to the views of its inflated layout, looking each view
 * up by id in the constructor. unbind releases them all again. Each lookup is required, so a
 * missing view or one of the wrong type fails at binding time instead of leaving a null field.
 */
package com.weltarex.bus.business.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltarex.bus.business.R;

public class SellTicketFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment; unbind sets it to null, which is how a second unbind is detected.
   */
  private SellTicketFragment target;

  @UiThread
  public SellTicketFragment_ViewBinding(SellTicketFragment target, View source) {
    this.target = target;

    // Each required lookup throws with the quoted field name if the id is absent from source or
    // the view has the wrong class.
    target.llLeft = Utils.findRequiredViewAsType(source, R.id.ll_left, "field 'llLeft'", LinearLayout.class);
    target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    target.tvLeft = Utils.findRequiredViewAsType(source, R.id.tv_left, "field 'tvLeft'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.llRight = Utils.findRequiredViewAsType(source, R.id.ll_right, "field 'llRight'", LinearLayout.class);
    target.tvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tvRight'", TextView.class);
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", ImageView.class);
    // The two dashed-line views are plain Views, so they are looked up without a type check.
    target.vitualLine = Utils.findRequiredView(source, R.id.vitual_line, "field 'vitualLine'");
    target.vitualLineBottom = Utils.findRequiredView(source, R.id.vitual_line_bottom, "field 'vitualLineBottom'");
    target.tvChangeStation = Utils.findRequiredViewAsType(source, R.id.tv_change_station, "field 'tvChangeStation'", TextView.class);
    target.tvChangePrice = Utils.findRequiredViewAsType(source, R.id.tv_change_price, "field 'tvChangePrice'", TextView.class);
    target.etPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'etPrice'", EditText.class);
    target.tvFromStation = Utils.findRequiredViewAsType(source, R.id.tv_from_station, "field 'tvFromStation'", TextView.class);
    target.tvToStation = Utils.findRequiredViewAsType(source, R.id.tv_to_station, "field 'tvToStation'", TextView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_left_count, "field 'tvCount'", TextView.class);
    target.ivAdd = Utils.findRequiredViewAsType(source, R.id.iv_add, "field 'ivAdd'", ImageView.class);
    target.ivReduce = Utils.findRequiredViewAsType(source, R.id.iv_reduce, "field 'ivReduce'", ImageView.class);
    target.tvChangeCount = Utils.findRequiredViewAsType(source, R.id.tv_change_count, "field 'tvChangeCount'", TextView.class);
    target.ivCode = Utils.findRequiredViewAsType(source, R.id.iv_code, "field 'ivCode'", ImageView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.tvTicketStatus = Utils.findRequiredViewAsType(source, R.id.tv_ticket_status, "field 'tvTicketStatus'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SellTicketFragment target = this.target;
    // Calling unbind twice throws here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting every view field to null releases the fragment's references to the layout, so the
    // views can be garbage collected after the view is destroyed.
    target.llLeft = null;
    target.ivLeft = null;
    target.tvLeft = null;
    target.tvTitle = null;
    target.llRight = null;
    target.tvRight = null;
    target.ivRight = null;
    target.vitualLine = null;
    target.vitualLineBottom = null;
    target.tvChangeStation = null;
    target.tvChangePrice = null;
    target.etPrice = null;
    target.tvFromStation = null;
    target.tvToStation = null;
    target.tvCount = null;
    target.ivAdd = null;
    target.ivReduce = null;
    target.tvChangeCount = null;
    target.ivCode = null;
    target.tvDate = null;
    target.tvTicketStatus = null;
  }
}
