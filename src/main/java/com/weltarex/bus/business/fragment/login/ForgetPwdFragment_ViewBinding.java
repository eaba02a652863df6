/*
 * Fills the thirteen view fields of ForgetPwdFragment from the inflated layout by id, and sets
 * them back to null on unbind. Every lookup is required, so a layout that lacks any of these ids
 * or uses another view type fails at binding time.
 */
package com.weltarex.bus.business.fragment.login;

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

public class ForgetPwdFragment_ViewBinding implements Unbinder {
  private ForgetPwdFragment target;

  @UiThread
  public ForgetPwdFragment_ViewBinding(ForgetPwdFragment target, View source) {
    this.target = target;

    // Each lookup names its field in the error message, which shows the field to check when a
    // layout id is missing.
    target.llLeft = Utils.findRequiredViewAsType(source, R.id.ll_left, "field 'llLeft'", LinearLayout.class);
    target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    target.tvSendCode = Utils.findRequiredViewAsType(source, R.id.tv_send_code, "field 'tvSendCode'", TextView.class);
    target.etTel = Utils.findRequiredViewAsType(source, R.id.et_tel, "field 'etTel'", EditText.class);
    target.etVerifyCode = Utils.findRequiredViewAsType(source, R.id.et_verify_code, "field 'etVerifyCode'", EditText.class);
    target.etNewPwd = Utils.findRequiredViewAsType(source, R.id.et_new_pwd, "field 'etNewPwd'", EditText.class);
    target.etPwdReset = Utils.findRequiredViewAsType(source, R.id.et_pwd_reset, "field 'etPwdReset'", EditText.class);
    target.tvCommit = Utils.findRequiredViewAsType(source, R.id.tv_commit, "field 'tvCommit'", TextView.class);
    target.ivClearTel = Utils.findRequiredViewAsType(source, R.id.iv_clear_tel, "field 'ivClearTel'", ImageView.class);
    // ivClearPwd is bound to iv_clear_new_pwd; a change to either name must keep this id.
    target.ivClearPwd = Utils.findRequiredViewAsType(source, R.id.iv_clear_new_pwd, "field 'ivClearPwd'", ImageView.class);
    target.ivClearResetPwd = Utils.findRequiredViewAsType(source, R.id.iv_clear_reset_pwd, "field 'ivClearResetPwd'", ImageView.class);
    target.ivWatchNewPwd = Utils.findRequiredViewAsType(source, R.id.iv_watch_new_pwd, "field 'ivWatchNewPwd'", ImageView.class);
    target.ivWatchResetpwd = Utils.findRequiredViewAsType(source, R.id.iv_watch_reset_pwd, "field 'ivWatchResetpwd'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgetPwdFragment target = this.target;
    // A second unbind throws, because the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field means the fragment must not touch these views after unbind, or it hits
    // a NullPointerException.
    target.llLeft = null;
    target.ivLeft = null;
    target.tvSendCode = null;
    target.etTel = null;
    target.etVerifyCode = null;
    target.etNewPwd = null;
    target.etPwdReset = null;
    target.tvCommit = null;
    target.ivClearTel = null;
    target.ivClearPwd = null;
    target.ivClearResetPwd = null;
    target.ivWatchNewPwd = null;
    target.ivWatchResetpwd = null;
  }
}
