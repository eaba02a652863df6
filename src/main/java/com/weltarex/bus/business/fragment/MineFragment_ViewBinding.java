/*
 * Looks up the ten views that MineFragment declares with @BindView and assigns them to its fields,
 * then nulls those fields in unbind. findRequiredViewAsType fails at binding time when an id is
 * missing from the layout or its view has a different type, and the error names the quoted field.
 * unbind clears target first, so the binding can be undone only once; a second call throws
 * IllegalStateException.
 */
package com.weltarex.bus.business.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltarex.bus.business.R;

public class MineFragment_ViewBinding implements Unbinder {
  private MineFragment target;

  @UiThread
  public MineFragment_ViewBinding(MineFragment target, View source) {
    this.target = target;

    target.llCompany = Utils.findRequiredViewAsType(source, R.id.ll_company, "field 'llCompany'", RelativeLayout.class);
    // Field llIntroduce is bound to R.id.rl_introduce, the id that MineFragment.onClick tests for
    // this row.
    target.llIntroduce = Utils.findRequiredViewAsType(source, R.id.rl_introduce, "field 'llIntroduce'", RelativeLayout.class);
    target.llMessage = Utils.findRequiredViewAsType(source, R.id.ll_message, "field 'llMessage'", RelativeLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.rlTel = Utils.findRequiredViewAsType(source, R.id.rl_tel, "field 'rlTel'", RelativeLayout.class);
    target.rlDownload = Utils.findRequiredViewAsType(source, R.id.rl_download, "field 'rlDownload'", RelativeLayout.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    target.tvCurrentUser = Utils.findRequiredViewAsType(source, R.id.tv_current_user, "field 'tvCurrentUser'", TextView.class);
    target.tvLoginOut = Utils.findRequiredViewAsType(source, R.id.tv_login_out, "field 'tvLoginOut'", TextView.class);
    target.tvCompanyName = Utils.findRequiredViewAsType(source, R.id.tv_company_name, "field 'tvCompanyName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment must not touch these views, since every field is null.
    target.llCompany = null;
    target.llIntroduce = null;
    target.llMessage = null;
    target.tvTitle = null;
    target.rlTel = null;
    target.rlDownload = null;
    target.tvVersion = null;
    target.tvCurrentUser = null;
    target.tvLoginOut = null;
    target.tvCompanyName = null;
  }
}
