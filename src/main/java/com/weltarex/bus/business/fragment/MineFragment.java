/*
 * Builds the account page. Its rows open the instructions or download page, dial a stored contact
 * number, show a company list dialog, or log the user out. loadData reads the logged-in user into
 * userModel, fills the phone and company labels, and calls getConstact. getConstact fetches the
 * contact phone through BusApi and stores it under the "constact" key in SpUtil, and the tel row
 * later reads that key back. Requests carry a sign field built as a double MD5 of the request
 * values followed by a fixed salt string. showCompanyDialog depends on userModel having been set
 * by loadData.
 */
package com.weltarex.bus.business.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.weltarex.bus.business.BussinessApplication;
import com.weltarex.bus.business.R;
import com.weltarex.bus.business.activity.BaseFragmentActivity2;
import com.weltarex.bus.business.activity.LoginActivity;
import com.weltarex.bus.business.activity.MainActivity;
import com.weltarex.bus.business.api.BusApi;
import com.weltarex.bus.business.framework.BaseApplication;
import com.weltarex.bus.business.framework.callback.RequestCallback;
import com.weltarex.bus.business.framework.constants.DTransferConstants;
import com.weltarex.bus.business.framework.model.BusinessResponse;
import com.weltarex.bus.business.framework.helper.PermissionHelper;
import com.weltarex.bus.business.framework.util.DateFormatUtil;
import com.weltarex.bus.business.framework.util.DensityUtil;
import com.weltarex.bus.business.framework.util.SpUtil;
import com.weltarex.bus.business.manager.ActivityStack;
import com.weltarex.bus.business.manager.UserManager;
import com.weltarex.bus.business.model.ConstactModel;
import com.weltarex.bus.business.model.UserModel;
import com.weltarex.bus.business.util.Md5Util;

import java.util.HashMap;
import java.util.Map;

public class MineFragment extends BaseFragment2 {
    @BindView(R.id.ll_company)
    RelativeLayout llCompany;
    @BindView(R.id.rl_introduce)
    RelativeLayout llIntroduce;
    @BindView(R.id.ll_message)
    RelativeLayout llMessage;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rl_tel)
    RelativeLayout rlTel;

    @BindView(R.id.rl_download)
    RelativeLayout rlDownload;
    @BindView(R.id.tv_version)
    TextView tvVersion;

    @BindView(R.id.tv_current_user)
    TextView tvCurrentUser;

    @BindView(R.id.tv_login_out)
    TextView tvLoginOut;

    @BindView(R.id.tv_company_name)
    TextView tvCompanyName;


    /**
     * Set in loadData; showCompanyDialog returns early while it is null.
     */
    private UserModel userModel;
    /**
     * Created anew on each showCompanyDialog call; the cancel and item listeners dismiss whichever
     * dialog this field holds when they run.
     */
    private AlertDialog companyDialog;

    public static MineFragment newInstance() {
        MineFragment fra = new MineFragment();
        Bundle args = new Bundle();
        fra.setArguments(args);
        return fra;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        super.initUi(savedInstanceState);
        llCompany.setOnClickListener(this);
        llIntroduce.setOnClickListener(this);
        llMessage.setOnClickListener(this);
        llIntroduce.setOnClickListener(this);
        rlTel.setOnClickListener(this);
        rlDownload.setOnClickListener(this);
        tvLoginOut.setOnClickListener(this);
        tvTitle.setText("我的");
        tvVersion.setText(DateFormatUtil.getVersionName(getActivity()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_company:
                showCompanyDialog();
                break;
            // Both rows open DownloadFragment with a page constant and a title; the host activity
            // must be a BaseFragmentActivity2, or the cast fails.
            case R.id.rl_introduce:
                ((BaseFragmentActivity2) getActivity()).pushFragment(DownloadFragment.newInstance(DTransferConstants.PAGE_FOR_INTRODUCE, "使用说明"));

                break;
            case R.id.rl_download:
                ((BaseFragmentActivity2)getActivity()).pushFragment(DownloadFragment.newInstance(DTransferConstants.PAGE_FOR_WODNLOAD, "下载"));
                break;

            case R.id.rl_tel:
                Map<String, Integer> permissions = new HashMap<String, Integer>();
                // Pairs the requested permission with the denial message resource handed to
                // PermissionHelper.
                permissions.put(Manifest.permission.CALL_PHONE, R.string.deny_perm_call_phone);

                // Without CALL_PHONE, the permission is requested with the host cast to
                // MainActivity, and this click dials nothing; a later tap dials once the
                // permission is granted.
                if (ContextCompat.checkSelfPermission(getActivity().getBaseContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    PermissionHelper.requestPermissions(getActivity(), permissions, (MainActivity) getActivity());
                } else {

                    // The number is the value getConstact saved; if the lookup returns null,
                    // nothing is dialed.
                    String constactNumber = SpUtil.getInstance(BaseApplication.getAppInstance()).getString("constact");
                    if (constactNumber != null)
                        callPhone(constactNumber);
                }


                break;
            case R.id.tv_login_out:
                UserModel userModel = UserManager.getInstance(BaseApplication.getAppInstance()).getUser();
                // Without a logged-in user, the logout click does nothing.
                if (userModel == null || userModel.getData() == null)
                    return;
                Map<String, String> map = new HashMap<>();
                map.put("userId", "" + userModel.getData().getUserId());
                map.put("companyId", "" + userModel.getData().getCompanyId());
                // Request signature: double MD5 of the fields followed by the salt
                String sign = Md5Util.md5(Md5Util.md5(userModel.getData().getUserId() + "" + userModel.getData().getCompanyId() + "SIGN_SALT_PLACEHOLDER"));
                map.put("sign", sign);
                // The local user is cleared before the logout request is sent. Neither callback
                // acts, so the app moves on to the login screen whatever the server answers.
                UserManager.getInstance(BussinessApplication.getAppInstance()).clearUser();

                BusApi.logout(map, new RequestCallback<BusinessResponse>() {
                    @Override
                    public void onError(int errorNo, String strMsg) {

                    }

                    @Override
                    public void onSuccess(BusinessResponse model) {

                    }
                });
                // ActivityStack closes the open activities, then the login screen is started from
                // this fragment's activity.
                ActivityStack.finishAllActivities();
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
        }

    }


    @Override
    protected void loadData() {
        userModel = UserManager.getInstance(BussinessApplication.getAppInstance()).getUser();
        // getConstact runs even when the check below fails; it does its own null check and returns
        // without a request.
        getConstact();
        if (userModel == null || userModel.getData() == null) {
            return;
        }
        tvCurrentUser.setText(userModel.getData().getMobile());
        tvCompanyName.setText(userModel.getData().getCurrentCompanyName());
    }

    /**
     * Example sign: companyId 7 gives md5(md5("7" followed by the salt)). The response is dropped
     * if the fragment can no longer update its UI or the model is null; errors are ignored, which
     * leaves any stored number in place.
     */
    public void getConstact() {
        Map<String, String> map = new HashMap<String, String>();
        UserModel userModel = UserManager.getInstance(BaseApplication.getAppInstance()).getUser();

        if (userModel == null || userModel.getData() == null)
            return;
        String sign = Md5Util.md5(Md5Util.md5(userModel.getData().getCompanyId() + "SIGN_SALT_PLACEHOLDER"));
        map.put("companyId", "" + userModel.getData().getCompanyId());
        map.put("sign", sign);
        BusApi.getInstance().getContact(map, new RequestCallback<ConstactModel>() {
            @Override
            public void onSuccess(ConstactModel model) {
                if (!canUpdateUi()) return;
                if (model == null)
                    return;
                // putString2 stores the phone under "constact", the key the tel row reads.
                SpUtil.getInstance(BaseApplication.getAppInstance()).putString2("constact", model.getData().getContactPhone());
            }


            @Override
            public void onError(int errorNo, String strMsg) {
            }
        });
    }


    @Override
    public int getContainerLayoutId() {
        return R.layout.fra_mine;
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call itself.
     */
    public void callPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        startActivity(intent);

    }


    public void showCompanyDialog() {
        // No dialog appears when userModel, its data or the company list is missing or empty.
        if (userModel == null || userModel.getData() == null || userModel.getData().getCompanyIdAndNames() == null || userModel.getData().getCompanyIdAndNames().size() <= 0)
            return;
        if (getActivity() == null) {
            return;
        }
        // The ActionSheetDialogStyle theme is applied only on Honeycomb and later; older releases
        // get the default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            companyDialog = new AlertDialog.Builder(BussinessApplication.getTopActivity(), R.style.ActionSheetDialogStyle).create();
        } else {
            companyDialog = new AlertDialog.Builder(BussinessApplication.getTopActivity()).create();
        }
        companyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        // The dialog and its rows are inflated with the top activity from BussinessApplication,
        // not with this fragment's context.
        View contentView = LayoutInflater.from(BussinessApplication.getTopActivity()).inflate(R.layout.view_switch_company_dialog, null);
        contentView.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                companyDialog.dismiss();
            }
        });
        LinearLayout container = (LinearLayout) contentView.findViewById(R.id.container);
        // One row per non-null company, labelled with its name; a tap colors that row's label and
        // closes the dialog.
        for (final UserModel.CompanyIdName companyNameModel : userModel.getData().getCompanyIdAndNames()
                ) {
            if (companyNameModel == null)
                continue;
            View v = LayoutInflater.from(BussinessApplication.getTopActivity()).inflate(R.layout.view_switch_company_dialog_item, null);
            final TextView companyNameTv = (TextView) v.findViewById(R.id.tv_companyName);
            companyNameTv.setText(companyNameModel.getName());
            container.addView(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    companyNameTv.setTextColor(Color.parseColor("#2577E3"));
                    companyDialog.dismiss();
                }
            });
        }
        // show() comes first so the dialog has a window; the window settings and content view
        // below are applied to that window.
        companyDialog.show();
        Window window = companyDialog.getWindow();
        // Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets the dialog window take focus
        // and work with the input method.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        int softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
        window.setSoftInputMode(softInputMode);
        int gravity = Gravity.BOTTOM;
        window.setGravity(gravity);
        window.setContentView(contentView);
        WindowManager.LayoutParams wl = window.getAttributes();
        // Width is the screen width from DensityUtil; with bottom gravity, the dialog spans the
        // bottom edge from side to side.
        wl.width = DensityUtil.getScreenWidth(BussinessApplication.getTopActivity());
        window.setAttributes(wl);

    }
}
