/*
 * Shows a bottom sheet where a ticket number for one schedule is typed or scanned, then checks it
 * against the server. showDialog rebuilds the dialog and every view field from the current top
 * activity each time. The typed number is sent through checkTicket as soon as it reaches four
 * characters, or when confirm is tapped. The result message is toasted, shown in the sheet and
 * spoken, and code 1 also triggers the callback registered by show2. One shared instance holds the
 * last schedule id and activity, so calls from any screen act on the most recently shown dialog.
 */
package com.weltarex.bus.business.manager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.skateboard.zxinglib.CaptureActivity;
import com.weltarex.bus.business.BussinessApplication;
import com.weltarex.bus.business.R;
import com.weltarex.bus.business.activity.BaseFragmentActivity2;
import com.weltarex.bus.business.activity.MainActivity;
import com.weltarex.bus.business.api.BusApi;
import com.weltarex.bus.business.fragment.PassagerListFragment;
import com.weltarex.bus.business.framework.callback.RequestCallback;
import com.weltarex.bus.business.framework.helper.PermissionHelper;
import com.weltarex.bus.business.framework.util.DensityUtil;
import com.weltarex.bus.business.model.CheckTicketModel;
import com.weltarex.bus.business.model.UserModel;
import com.weltarex.bus.business.util.Md5Util;
import com.weltarex.bus.business.util.speech.SpeechHelper;

import java.util.HashMap;
import java.util.Map;

public class CheckTicketDialog implements TextWatcher, View.OnClickListener {

    private TextView titleText;
    private LinearLayout passageListLayout;
    private LinearLayout scanCodeLayout;
    private ImageView checkTicketIcon;
    private TextView checkTicketText;
    private RelativeLayout checkTicketLayout;
    private ImageView cancelButton;
    private EditText inputEdit;
    private ImageView clearInputButton;
    private TextView sureButton;
    /**
     * Created once by getInstance; later calls ignore their activity argument and return the same
     * object.
     */
    private static volatile CheckTicketDialog instance;
    /**
     * Static and overwritten by each showDialog with the top activity; used for resources, toasts
     * and starting the scanner.
     */
    private static Activity activity;
    /**
     * Schedule of the most recent showDialog; sent with every check and passed to the passenger
     * list and the scanner.
     */
    private int scheduleId;

    private CheckTicketDialog(Activity context) {
        this.activity = context;
    }

    public static CheckTicketDialog getInstance(Activity activity) {
        if (instance == null) {
            synchronized (CheckTicketDialog.class) {
                if (instance == null) {
                    instance = new CheckTicketDialog(activity);
                }
            }
        }
        return instance;
    }

    /**
     * Replaced by a new dialog on each showDialog, so onClick acts on the latest one.
     */
    AlertDialog dialog;

    private OnCheckTicketListener callback;
    public interface OnCheckTicketListener {
        void onTicketChecked();
    }
    /**
     * The callback fires only for result code 1. showDialog clears it, so it applies only to this
     * show.
     */
    public void show2(int scheduleId, OnCheckTicketListener cb) {
        showDialog(scheduleId, true);
        // Must come after showDialog, which sets the callback to null; in the other order the
        // callback would be lost.
        this.callback = cb;
    }

    public void showDialog(int scheduleId, boolean showPassageList) {
        callback = null;
        // Without a top activity the dialog is not built, and the callback stays cleared.
        if (BussinessApplication.getTopActivity() == null) {
            return;
        }
        activity = BussinessApplication.getTopActivity();
        // The builder that takes a theme exists only from API 11, so older devices get the default
        // dialog look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            dialog = new AlertDialog.Builder(BussinessApplication.getTopActivity(), R.style.ActionSheetDialogStyle).create();
        } else {
            dialog = new AlertDialog.Builder(BussinessApplication.getTopActivity()).create();
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs 100 ms after dismissal and hides the keyboard from whatever view has focus
                // in the top activity at that moment; any exception is swallowed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            InputMethodManager imm = (InputMethodManager) BussinessApplication.getTopActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (BussinessApplication.getTopActivity() != null && BussinessApplication.getTopActivity().getCurrentFocus() != null) {
                                imm.hideSoftInputFromWindow(BussinessApplication.getTopActivity().getCurrentFocus().getWindowToken(), 0);
                            }
                        } catch (Exception ex) {

                        }
                    }
                }, 100);
            }
        });
        this.scheduleId = scheduleId;
        View view = LayoutInflater.from(BussinessApplication.getTopActivity()).inflate(R.layout.view_check_ticket_dialog, null);
        cancelButton = (ImageView) view.findViewById(R.id.iv_cancel);
        cancelButton.setOnClickListener(this);
        inputEdit = (EditText) view.findViewById(R.id.et_input);
        inputEdit.addTextChangedListener(this);
        sureButton = (TextView) view.findViewById(R.id.tv_sure);
        sureButton.setOnClickListener(this);
        // Confirm starts disabled; afterTextChanged enables it once the field has text.
        sureButton.setClickable(false);
        clearInputButton = (ImageView) view.findViewById(R.id.iv_clear_input);
        clearInputButton.setOnClickListener(this);
        checkTicketText = (TextView) view.findViewById(R.id.tv_check_ticket);
        checkTicketIcon = (ImageView) view.findViewById(R.id.iv_check_ticket);
        checkTicketLayout = (RelativeLayout) view.findViewById(R.id.rl_check_ticket);
        passageListLayout = (LinearLayout) view.findViewById(R.id.ll_passage_list);
        scanCodeLayout = (LinearLayout) view.findViewById(R.id.ll_scan_code);
        titleText = (TextView) view.findViewById(R.id.tv_check_title);
        // The title and the passenger-list entry change only when showPassageList is true;
        // otherwise the layout's own visibility applies.
        if (showPassageList) {
            titleText.setVisibility(View.GONE);
            passageListLayout.setVisibility(View.VISIBLE);
        }
        passageListLayout.setOnClickListener(this);
        scanCodeLayout.setOnClickListener(this);
        // Content is set after show(), because AlertDialog installs its own layout when first
        // shown and would replace a view set earlier.
        dialog.show();
        Window window = dialog.getWindow();
        // Clearing these flags lets the window take input focus and the soft keyboard, which
        // AlertDialog otherwise blocks when built without a focusable view.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(view);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is set to the screen width so the bottom sheet spans the whole screen.
        lp.width = DensityUtil.getScreenWidth(BussinessApplication.getTopActivity());
        window.setAttributes(lp);
        // After 100 ms the field is made focusable and focused and the keyboard is forced open;
        // exceptions are swallowed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    inputEdit.requestFocus();
                    inputEdit.setFocusable(true);
                    inputEdit.setFocusableInTouchMode(true);
                    inputEdit.requestFocus();
                    InputMethodManager imm = (InputMethodManager) BussinessApplication.getTopActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
                } catch (Exception ex) {

                }
            }
        }, 100);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (inputEdit.getText().toString() == null || inputEdit.getText().toString().equals("")) {
            sureButton.setClickable(false);
            inputEdit.setBackground(activity.getResources().getDrawable(R.drawable.bg_check_ticket_input));
            sureButton.setBackground(activity.getResources().getDrawable(R.drawable.bg_login_btn_unselect));
            clearInputButton.setVisibility(View.INVISIBLE);
        } else {
            sureButton.setClickable(true);
            // Each edit that leaves four or more characters sends a request, so typing a
            // six-character number sends three: at lengths 4, 5 and 6.
            if (inputEdit.getText().toString().length() >= 4) {
                checkTicket();
            }
            inputEdit.setBackground(activity.getResources().getDrawable(R.drawable.bg_check_ticket_input_text));
            clearInputButton.setVisibility(View.VISIBLE);
            sureButton.setBackground(activity.getResources().getDrawable(R.drawable.bg_check_ticket_commit));
        }
        // Any edit hides the previous result, so the shown result only describes the number that
        // was checked.
        checkTicketLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads the current field text, adds the user id, company id and schedule id, signs them and
     * posts them to the server; nothing is sent before the first showDialog or when the stored
     * user has no data.
     */
    public void checkTicket() {
        if (inputEdit == null) {
            return;
        }
        final String checkNo = inputEdit.getText().toString();
        Map<String, String> mapParams = new HashMap<>();
        UserModel userModel = UserManager.getInstance(BussinessApplication.getAppInstance()).getUser();
        if (userModel == null || userModel.getData() == null) {
            return;
        }
        mapParams.put("userId", userModel.getData().getUserId() + "");
        mapParams.put("companyId", userModel.getData().getCompanyId() + "");
        mapParams.put("scheduleId", scheduleId + "");
        mapParams.put("checkNo", checkNo);
        String secret = "YOUR_SIGN_SECRET";
        StringBuffer buffer = new StringBuffer();

        // The sign is an MD5 digest, applied twice, of userId, companyId, scheduleId and checkNo
        // concatenated in that order with the secret appended; changing the order or the number of
        // passes changes the sign.
        String encryString = buffer.append(userModel.getData().getUserId()).append(userModel.getData().getCompanyId()).append(scheduleId).append(checkNo).append(secret).toString();
        encryString = Md5Util.md5(encryString);
        encryString = Md5Util.md5(encryString);
        mapParams.put("sign", encryString);
        BusApi.checkTicket(mapParams, new RequestCallback<CheckTicketModel>() {
            @Override
            public void onSuccess(CheckTicketModel obj) {
                // A null model leaves the dialog unchanged, and nothing is spoken.
                if (obj == null) {
                    return;
                }
                Toast.makeText(activity, obj.getMsg(), Toast.LENGTH_SHORT).show();
                checkTicketLayout.setVisibility(View.VISIBLE);
                checkTicketText.setText(obj.getMsg());
                // Only code 1 fires the callback and shows the success icon; code 0 shows the fail
                // icon, and any other code keeps whatever icon the layout or an earlier check
                // left.
                if (obj.getCode() == 1) {
                    if (callback != null) {
                        callback.onTicketChecked();
                    }
                    checkTicketIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_check_ticket_success));
                } else if (obj.getCode() == 0) {
                    checkTicketIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_check_ticket_fail));
                }
                SpeechHelper.getInstance().speak(obj.getMsg());
            }

            @Override
            public void onError(int errorCode, String errorString) {
                // A network failure is only toasted; the result area stays hidden and nothing is
                // spoken.
                Toast.makeText(activity, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Releases the shared speech helper, which each successful response uses to read the message
     * aloud.
     */
    public void dismissTips() {
        SpeechHelper.getInstance().release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancel:
                dialog.cancel();
                break;
            case R.id.tv_sure:
                checkTicket();
                break;
            case R.id.iv_clear_input:
                inputEdit.setText("");
                break;
            // Dismisses first, then pushes the passenger list for this schedule; the top activity
            // must be a BaseFragmentActivity2, or the cast throws.
            case R.id.ll_passage_list:
                dialog.dismiss();
                if (BussinessApplication.getTopActivity() != null) {
                    ((BaseFragmentActivity2) BussinessApplication.getTopActivity())
                            .pushFragment(PassagerListFragment.newInstance(scheduleId));
                }
                break;
            case R.id.ll_scan_code:
                dialog.dismiss();

                //动态权限处理
                Map<String, Integer> reqPerm = new HashMap<>();
                reqPerm.put(Manifest.permission.CAMERA, R.string.deny_perm_camera);
                // Without camera permission, a request is made only when the activity is
                // MainActivity, which receives the result; from other activities the tap just
                // closes the dialog.
                if (ContextCompat.checkSelfPermission(activity.getBaseContext(), Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED) {
                    if (activity instanceof MainActivity) {
                        PermissionHelper.requestPermissions(activity, reqPerm, (MainActivity) activity);
                    }
                } else {
                    Intent intent = new Intent(activity, CaptureActivity.class);
                    intent.putExtra("scheduleId", "" + scheduleId);
                    // The schedule id is passed as a string extra; the scan result comes back to
                    // the activity's onActivityResult with request code 1003.
                    activity.startActivityForResult(intent, 1003);
                }
                break;
            default:
                break;
        }
    }
}
