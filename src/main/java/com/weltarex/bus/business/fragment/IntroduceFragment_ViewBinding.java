/*
 * Binds IntroduceFragment's title text, left title container and left icon to views found by id in
 * the given root, and clears those fields again on unbind. The constructor is marked for the UI
 * thread, and unbind may run only once.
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

public class IntroduceFragment_ViewBinding implements Unbinder {
  private IntroduceFragment target;

  @UiThread
  public IntroduceFragment_ViewBinding(IntroduceFragment target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.llTitleLeft = Utils.findRequiredViewAsType(source, R.id.ll_left, "field 'llTitleLeft'", LinearLayout.class);
    target.ivTitleLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivTitleLeft'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IntroduceFragment target = this.target;
    // Clearing target first makes a second unbind throw. Nulling the fields stops the fragment
    // from holding on to the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.llTitleLeft = null;
    target.ivTitleLeft = null;
  }
}
