/*
 * Runs the forgot-password screen: the user enters a phone number, a verification code and the new
 * password twice. The send-code button checks the phone number, signs it with a double MD5 over
 * the number plus a fixed salt, and on a code 1 reply starts a 60-second countdown that keeps the
 * button disabled. The commit button checks that the two passwords match, signs phone, code and
 * password the same way, and closes the screen when the reply code is 1. The fragment is the text
 * watcher for all four fields. After each edit it enables or disables commit and shows or hides
 * the clear and show-password icons.
 */
package com.weltarex.bus.business.fragment.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.weltarex.bus.business.R;
import com.weltarex.bus.business.api.BusApi;
import com.weltarex.bus.business.fragment.BaseFragment2;
import com.weltarex.bus.business.framework.callback.RequestCallback;
import com.weltarex.bus.business.framework.model.BusinessResponse;
import com.weltarex.bus.business.framework.util.DateFormatUtil;
import com.weltarex.bus.business.util.CountdownHelper;
import com.weltarex.bus.business.util.Md5Util;

import java.util.HashMap;
import java.util.Map;

public class ForgetPwdFragment extends BaseFragment2 implements TextWatcher {
    @BindView(R.id.ll_left)
    LinearLayout llLeft;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_send_code)
    TextView tvSendCode;
    @BindView(R.id.et_tel)
    EditText etTel;
    @BindView(R.id.et_verify_code)
    EditText etVerifyCode;
    @BindView(R.id.et_new_pwd)
    EditText etNewPwd;
    @BindView(R.id.et_pwd_reset)
    EditText etPwdReset;
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    @BindView(R.id.iv_clear_tel)
    ImageView ivClearTel;
    @BindView(R.id.iv_clear_new_pwd)
    ImageView ivClearPwd;
    @BindView(R.id.iv_clear_reset_pwd)
    ImageView ivClearResetPwd;
    @BindView(R.id.iv_watch_new_pwd)
    ImageView ivWatchNewPwd;
    @BindView(R.id.iv_watch_reset_pwd)
    ImageView ivWatchResetpwd;

    /**
     * Created in initUi and started only after a successful send-code reply; onPause cancels it.
     */
    private CountdownHelper sendCodeTimer;

    /**
     * True means the next tap on the eye icon reveals the text: it starts true, the first tap
     * shows plain text and sets it to false, and the second tap masks it again.
     */
    private boolean newPwdVisible = true;
    private boolean resetPwdVisible = true;

    public static ForgetPwdFragment newInstance() {
        ForgetPwdFragment fragment = new ForgetPwdFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        super.initUi(savedInstanceState);
        llLeft.setVisibility(View.VISIBLE);
        ivLeft.setImageDrawable(getResources().getDrawable(R.drawable.icon_back));
        // One onClick handles every button here and tells them apart by view id.
        ivLeft.setOnClickListener(this);
        tvSendCode.setOnClickListener(this);
        ivClearTel.setOnClickListener(this);
        ivClearPwd.setOnClickListener(this);
        ivClearResetPwd.setOnClickListener(this);
        ivWatchNewPwd.setOnClickListener(this);
        ivWatchResetpwd.setOnClickListener(this);
        tvCommit.setOnClickListener(this);

        // The same watcher is added to all four fields, so afterTextChanged reads every field each
        // time rather than only the edited one.
        etVerifyCode.addTextChangedListener(this);
        etNewPwd.addTextChangedListener(this);
        etPwdReset.addTextChangedListener(this);
        etTel.addTextChangedListener(this);

        // Counts down 60000 ms in 1000 ms steps. At 59000 ms left, onTick2 shows 59000/1000 = 59;
        // integer division also turns 59999 into 59.
        sendCodeTimer = new CountdownHelper(60000, 1000);
        sendCodeTimer.setTickListener(new CountdownHelper.TickListener() {
            @Override
            public void onTick2(long millisUntilFinished) {
                tvSendCode.setText(millisUntilFinished / 1000 + "s后重发");
            }

            @Override
            public void onFinish2() {
                tvSendCode.setText("发送验证");
                // When the countdown ends, the button is clickable again and its normal background
                // comes back.
                tvSendCode.setClickable(true);
                tvSendCode.setBackground(getResources().getDrawable(R.drawable.bg_send_code));
            }
        });
    }

    /**
     * Nothing is fetched when the screen opens; all requests come from clicks.
     */
    @Override
    protected void loadData() {

    }

    @Override
    public int getContainerLayoutId() {
        return R.layout.fra_forget_pwd;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_clear_tel:
                // Setting empty text fires the watcher, which then hides this clear icon and
                // disables commit.
                etTel.setText("");
                break;
            case R.id.iv_clear_reset_pwd:
                etPwdReset.setText("");
                break;
            case R.id.iv_clear_new_pwd:
                etNewPwd.setText("");

                break;
            case R.id.iv_watch_new_pwd:
                if (newPwdVisible) {
                    // HideReturnsTransformationMethod shows the password as plain text;
                    // PasswordTransformationMethod below masks it again.
                    etNewPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivWatchNewPwd.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_watch));
                } else {
                    etNewPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivWatchNewPwd.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_unwatch));
                }
                newPwdVisible = !newPwdVisible;
                break;

            case R.id.iv_watch_reset_pwd:
                if (resetPwdVisible) {
                    etPwdReset.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivWatchResetpwd.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_watch));
                } else {
                    etPwdReset.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivWatchResetpwd.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_unwatch));
                }
                resetPwdVisible = !resetPwdVisible;

                break;

            case R.id.tv_commit:
                String tel = etTel.getText().toString();
                String verifyCode = etVerifyCode.getText().toString();
                // The confirm field supplies the password that is sent; the new-password field is
                // only compared against it.
                String password = etPwdReset.getText().toString();
                // The two fields are compared untrimmed, so a trailing space in one of them counts
                // as a mismatch.
                if (!etNewPwd.getText().toString().equals(password)) {
                    showToastShort("两次输入的密码不一致");
                    return;
                }
                Map<String, String> map = new HashMap<>();
                map.put("loginId", tel);
                map.put("verifyCode", verifyCode);
                map.put("password",  password);
                // The sign is md5(md5(tel + verifyCode + password + salt)) in exactly this order.
                // For example, tel "138", code "12" and password "ab" hash the string "13812ab"
                // followed by the salt.
                String sign= Md5Util.md5(Md5Util.md5(tel+verifyCode+password+"YOUR_SIGN_SALT"));
                map.put("sign",sign);
                BusApi.commitForgetPassword(map, new RequestCallback<BusinessResponse>() {
                    @Override
                    public void onSuccess(BusinessResponse response) {
                        if (!canUpdateUi()) {
                            return;
                        }
                        if (response == null) {
                            return;
                        }
                        // The server message is shown for every non-null reply, whether or not it
                        // reports success.
                        showToastShort(response.getMsg());
                        if (response.getCode() == 1) {
                            // The screen closes only for code 1, so the user stays on it to retry
                            // after any other code.
                            ForgetPwdFragment.this.finish();
                        }
                    }

                    @Override
                    public void onError(int errorNo, String strMsg) {
                        if (!canUpdateUi()) {
                            return;
                        }
                        showToastShort(strMsg);
                    }
                });
                break;
            case R.id.tv_send_code:
                Map<String, String> codeMap = new HashMap<>();
                String codeTel = etTel.getText().toString();
                // Only the send-code path checks the phone format; commit sends whatever the field
                // holds.
                if (!DateFormatUtil.isPhoneNumber(codeTel)) {
                    showToastShort("请输入正确的手机号");
                    return;
                }
                codeMap.put("loginId", codeTel);
                // The code request signs only the phone number: md5(md5(codeTel + salt)).
                String codeSign= Md5Util.md5(Md5Util.md5(codeTel+"YOUR_SIGN_SALT"));
                codeMap.put("sign",codeSign);
                BusApi.getInstance();
                BusApi.sendVerificationCode(codeMap, new RequestCallback<BusinessResponse>() {
                    @Override
                    public void onSuccess(BusinessResponse response) {
                        if (!canUpdateUi()) {
                            return;
                        }
                        if (response == null) {
                            return;
                        }
                        if (response != null && response.getCode() == 1) {
                            showToastShort("验证码发送成功");
                        } else {
                            showToastShort(response.getMsg());
                            return;
                        }
                        // These steps run only after a code 1 reply; any other code returns
                        // earlier, so the button stays clickable and the user can retry.
                        sendCodeTimer.start();
                        tvSendCode.setBackground(getResources().getDrawable(R.drawable.bg_send_code_done));
                        tvSendCode.setClickable(false);
                    }

                    @Override
                    public void onError(int errorNo, String strMsg) {
                        if (!canUpdateUi()) {
                            return;
                        }
                        showToastShort(strMsg);
                    }
                });
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming makes a field that holds only spaces count as empty when deciding about commit
        // and the icons.
        String tel = etTel.getText().toString().trim();
        String verifyCode = etVerifyCode.getText().toString().trim();
        String pwd = etNewPwd.getText().toString().trim();
        String resetPwd = etPwdReset.getText().toString().trim();

        // Commit is enabled only when all four trimmed fields have text; a single empty field
        // disables it again.
        if (tel.equals("") || verifyCode.equals("")
                || pwd.equals("") || resetPwd.equals("")) {
            tvCommit.setBackground(getResources().getDrawable(R.drawable.bg_login_btn_unselect));
            tvCommit.setClickable(false);
        } else {
            tvCommit.setBackground(getResources().getDrawable(R.drawable.bg_login_btn_select));
            tvCommit.setClickable(true);
        }

        if (tel != null && !tel.equals("")) {
            ivClearTel.setVisibility(View.VISIBLE);
        } else {
            ivClearTel.setVisibility(View.INVISIBLE);
        }

        // The clear and eye icons of each password field appear together and disappear together.
        if (pwd != null && !pwd.equals("")){
            ivClearPwd.setVisibility(View.VISIBLE);
            ivWatchNewPwd.setVisibility(View.VISIBLE);
        }else{
            ivClearPwd.setVisibility(View.INVISIBLE);
            ivWatchNewPwd.setVisibility(View.INVISIBLE);
        }

        if (resetPwd != null && !resetPwd.equals("")){
            ivClearResetPwd.setVisibility(View.VISIBLE);
            ivWatchResetpwd.setVisibility(View.VISIBLE);
        }else{
            ivClearResetPwd.setVisibility(View.INVISIBLE);
            ivWatchResetpwd.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the countdown when the screen leaves the foreground; the null check covers a pause
        // before initUi has run.
        if (sendCodeTimer != null) {
            sendCodeTimer.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
