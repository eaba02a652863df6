/*
 * Drives the login screen: two text watchers keep the login button, the clear icons and the
 * show-password icon in step with the phone and password fields, and onClick handles taps on the
 * five views that register this fragment as listener. A tap on login checks the phone format,
 * builds a signed parameter map and sends it through BusApi; a reply with code 1 is stored in
 * UserManager and the screen is replaced by MainActivity. initUi also skips the form entirely when
 * UserManager already holds a user with data.
 */
package com.weltarex.bus.business.fragment.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.weltarex.bus.business.BussinessApplication;
import com.weltarex.bus.business.R;
import com.weltarex.bus.business.activity.BaseFragmentActivity2;
import com.weltarex.bus.business.activity.MainActivity;
import com.weltarex.bus.business.api.BusApi;
import com.weltarex.bus.business.fragment.BaseFragment2;
import com.weltarex.bus.business.framework.BaseApplication;
import com.weltarex.bus.business.framework.callback.RequestCallback;
import com.weltarex.bus.business.framework.util.DateFormatUtil;
import com.weltarex.bus.business.manager.UserManager;
import com.weltarex.bus.business.model.UserModel;
import com.weltarex.bus.business.util.Md5Util;

import java.util.HashMap;
import java.util.Map;

public class LoginFragment extends BaseFragment2 {

    @BindView(R.id.tv_forget_pwd)
    TextView tvForgetPwd;

    @BindView(R.id.et_tel_input)
    TextView etTel;

    @BindView(R.id.et_pwd_input)
    EditText etPwd;

    @BindView(R.id.tv_login)
    TextView tvLogin;

    @BindView(R.id.iv_clear_tel)
    ImageView ivClearTel;

    @BindView(R.id.iv_clear_pwd)
    ImageView ivClearPwd;

    @BindView(R.id.iv_watch)
    ImageView ivTextWatch;


    /**
     * Flips on each tap of the eye icon; while true the next tap reveals the password text and
     * sets the watch icon, while false the tap masks the text again.
     */
    private boolean passwordVisible = true;


    /**
     * Attaches an empty Bundle so getArguments() is non-null for the new fragment.
     */
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public int getContainerLayoutId() {
        return R.layout.fra_login;
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        super.initUi(savedInstanceState);
        tvForgetPwd.setOnClickListener(this);
        // Only afterTextChanged does work in this watcher; the other two callbacks are empty.
        etTel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Login is enabled only when both fields hold something besides whitespace, since
                // trim() turns e.g. "  " into an empty string; the password watcher runs the same
                // test so an edit to either field updates the button.
                if (etTel.getText() != null && !etTel.getText().toString().trim().equals("") && etPwd.getText() != null && !etPwd.getText().toString().trim().equals("")) {
                    tvLogin.setBackground(getResources().getDrawable(R.drawable.bg_login_btn_select));
                    tvLogin.setClickable(true);
                } else {
                    tvLogin.setBackground(getResources().getDrawable(R.drawable.bg_login_btn_unselect));
                    tvLogin.setClickable(false);
                }

                if (etTel.getText() != null && !etTel.getText().toString().trim().equals("")) {
                    ivClearTel.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE hides the icon but keeps its layout space.
                    ivClearTel.setVisibility(View.INVISIBLE);
                }
            }
        });

        etPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etTel.getText() != null && !etTel.getText().toString().trim().equals("") && etPwd.getText() != null && !etPwd.getText().toString().trim().equals("")) {
                    tvLogin.setBackground(getResources().getDrawable(R.drawable.bg_login_btn_select));
                    tvLogin.setClickable(true);
                } else {
                    tvLogin.setBackground(getResources().getDrawable(R.drawable.bg_login_btn_unselect));
                    tvLogin.setClickable(false);
                }

                // The clear and eye icons share visibility and both appear once the password has
                // non-blank text.
                if (etPwd.getText() != null && !etPwd.getText().toString().trim().equals("")) {
                    ivClearPwd.setVisibility(View.VISIBLE);
                    ivTextWatch.setVisibility(View.VISIBLE);
                } else {
                    ivClearPwd.setVisibility(View.INVISIBLE);
                    ivTextWatch.setVisibility(View.INVISIBLE);
                }
            }
        });


        ivClearTel.setOnClickListener(this);
        ivClearPwd.setOnClickListener(this);
        ivTextWatch.setOnClickListener(this);
        tvLogin.setOnClickListener(this);

        // setOnClickListener above makes a view clickable, so the login button must be disabled
        // after it; the watchers enable it again once both fields are filled.
        tvLogin.setClickable(false);

        // A stored user with data skips the form: MainActivity starts and the host activity
        // finishes.
        if (UserManager.getInstance(BussinessApplication.getAppInstance()).getUser() != null && UserManager.getInstance(BussinessApplication.getAppInstance()).getUser().getData() != null) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);
            getActivity().finish();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forget_pwd:
                ((BaseFragmentActivity2) getActivity()).pushFragment(ForgetPwdFragment.newInstance());
                break;
            case R.id.iv_clear_tel:
                // Emptying the text fires the phone watcher, which hides this icon and disables
                // login.
                etTel.setText("");
                break;
            case R.id.iv_clear_pwd:
                etPwd.setText("");
                break;
            case R.id.iv_watch:
                if (passwordVisible) {
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivTextWatch.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_watch));
                } else {
                    etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivTextWatch.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_unwatch));
                }
                passwordVisible = !passwordVisible;
                // Moves the cursor back to the end of the text after the transformation change.
                etPwd.setSelection(etPwd.getText().length());
                break;
            case R.id.tv_login:

                Map<String, String> params = new HashMap<>();
                // Validation happens before any parameter is read; a bad number only shows a toast
                // asking for a correctly formatted phone number.
                if (!DateFormatUtil.isPhoneNumber(etTel.getText().toString())) {
                    showToastShort("请输入正确格式的手机号");
                    return;
                }
                String tel = etTel.getText().toString();
                String pwd = etPwd.getText().toString();
                params.put("loginId", tel);
                params.put("loginPwd", pwd);
                params.put("version", "2.0");
                // The sign is MD5 applied twice to phone, password and a fixed suffix joined in
                // that order.
                String sign = Md5Util.md5(Md5Util.md5(tel + pwd + "YOUR_SIGN_SECRET"));
                params.put("sign", sign);
                BusApi.getInstance().login(params, new RequestCallback<UserModel>() {
                    @Override
                    public void onSuccess(UserModel t) {
                        // Returns without touching the UI when canUpdateUi() reports false.
                        if (!canUpdateUi()) {
                            return;
                        }

                        if (t == null) {
                            return;
                        }

                        // Any code other than 1 is treated as failure and its message is toasted;
                        // a null reply above is ignored without feedback.
                        if (t.getCode() != 1) {
                            showToastShort(t.getMsg());
                            return;
                        }

                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        startActivity(intent);

                        // This stored user is what initUi's getUser() check finds on a later
                        // launch.
                        UserManager.getInstance(BaseApplication.getAppInstance()).setUser(t);

                        getActivity().finish();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // Request errors show the supplied message as a long toast.
                        showToastLong(msg);
                    }
                });
                break;
        }
    }

}
