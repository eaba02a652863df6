/*
 * Binds the title bar parts, the passenger list and the count and check-ticket views of a
 * PassagerListFragment's layout into its fields, then nulls them all in unbind. Each lookup
 * searches the given root view by id and throws if the view is absent or of another type, so the
 * layout must contain all eight ids. After unbind the fragment must not touch these fields,
 * because they are all null.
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

public class PassagerListFragment_ViewBinding implements Unbinder {
  private PassagerListFragment target;

  @UiThread
  public PassagerListFragment_ViewBinding(PassagerListFragment target, View source) {
    // The target is kept only so that unbind can reach the same fragment later.
    this.target = target;

    // findRequiredViewAsType both finds and casts the view, and the quoted field name appears in
    // its error message if the id is missing.
    target.llLeftTitle = Utils.findRequiredViewAsType(source, R.id.ll_left, "field 'llLeftTitle'", LinearLayout.class);
    target.llRightTitle = Utils.findRequiredViewAsType(source, R.id.ll_right, "field 'llRightTitle'", LinearLayout.class);
    target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", RefreshLoadMoreListView.class);
    target.tvPassageConunt = Utils.findRequiredViewAsType(source, R.id.tv_passager_count, "field 'tvPassageConunt'", TextView.class);
    target.tvCheckedCount = Utils.findRequiredViewAsType(source, R.id.tv_checked_count, "field 'tvCheckedCount'", TextView.class);
    target.tvCheckTicket = Utils.findRequiredViewAsType(source, R.id.tv_check_ticket, "field 'tvCheckTicket'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PassagerListFragment target = this.target;
    // A cleared target means unbind already ran, so calling it twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field releases the views after the layout is torn down, and it covers
    // the same eight fields the constructor set.
    target.llLeftTitle = null;
    target.llRightTitle = null;
    target.ivLeft = null;
    target.tvTitle = null;
    target.mListView = null;
    target.tvPassageConunt = null;
    target.tvCheckedCount = null;
    target.tvCheckTicket = null;
  }
}
