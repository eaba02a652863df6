/*
 * Looks up each annotated view of LoginFragment by id in the inflated layout and assigns it to the
 * matching field, and clears those fields again on unbind.
 */
package com.weltarex.bus.business.fragment.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltarex.bus.business.R;

public class LoginFragment_ViewBinding implements Unbinder {
    private LoginFragment target;

    @UiThread
    public LoginFragment_ViewBinding(LoginFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view has another type; the
        // string names the field in that error.
        target.tvForgetPwd = Utils.findRequiredViewAsType(source, R.id.tv_forget_pwd, "field 'tvForgetPwd'", TextView.class);
        target.etTel = Utils.findRequiredViewAsType(source, R.id.et_tel_input, "field 'etTel'", TextView.class);
        target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd_input, "field 'etPwd'", EditText.class);
        target.tvLogin = Utils.findRequiredViewAsType(source, R.id.tv_login, "field 'tvLogin'", TextView.class);
        target.ivClearTel = Utils.findRequiredViewAsType(source, R.id.iv_clear_tel, "field 'ivClearTel'", ImageView.class);
        target.ivClearPwd = Utils.findRequiredViewAsType(source, R.id.iv_clear_pwd, "field 'ivClearPwd'", ImageView.class);
        target.ivTextWatch = Utils.findRequiredViewAsType(source, R.id.iv_watch, "field 'ivTextWatch'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LoginFragment target = this.target;
        // A second unbind fails here because target was set to null by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the fragment's references to the views.
        target.tvForgetPwd = null;
        target.etTel = null;
        target.etPwd = null;
        target.tvLogin = null;
        target.ivClearTel = null;
        target.ivClearPwd = null;
        target.ivTextWatch = null;
    }
}
