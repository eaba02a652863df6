/*
 * Shows the outcome of checking one scanned ticket code for one schedule. newInstance stores the
 * scanned text and schedule id as arguments, and initUi copies them into fields and wires the
 * click listeners. loadData then calls sendTicketNumToService, which sends a signed check request
 * built from those fields. Its reply sets the result icon and text, shows or hides the passenger
 * rows through updateCheckInfo, and speaks the server message. The two buttons either close the
 * host activity or reopen the scanner for the same schedule.
 */
package com.weltarex.bus.business.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.skateboard.zxinglib.CaptureActivity;
import com.weltarex.bus.business.BussinessApplication;
import com.weltarex.bus.business.R;
import com.weltarex.bus.business.api.BusApi;
import com.weltarex.bus.business.framework.callback.RequestCallback;
import com.weltarex.bus.business.manager.UserManager;
import com.weltarex.bus.business.model.CheckTicketModel;
import com.weltarex.bus.business.model.UserModel;
import com.weltarex.bus.business.util.Md5Util;
import com.weltarex.bus.business.util.speech.SpeechHelper;

import java.util.HashMap;
import java.util.Map;

public class ScanerResultFragment extends BaseFragment2 {

    /**
     * Scanned text, shown in tvCheckCode and sent as checkNo; stays null when the fragment has no
     * arguments.
     */
    private String checkCode;
    private String scheduleId;
    @BindView(R.id.identity_code)
    TextView tvIdencode;

    @BindView(R.id.tv_pasager_name)
    TextView tvPassagerName;

    @BindView(R.id.tv_from_station_name)
    TextView tvFromStaionName;

    @BindView(R.id.tv_ticket_code)
    TextView tvTicketCode;

    @BindView(R.id.vitual_line)
    View virtualLine;

    @BindView(R.id.vitual_line_2)
    View virtualLine2;

    @BindView(R.id.tv_continue_scaner)
    TextView tvContinue;

    @BindView(R.id.tv_back_task)
    TextView tvBackScaner;

    @BindView(R.id.iv_check_result)
    ImageView ivCheckResult;

    @BindView(R.id.tv_check_result)
    TextView tvCheckResult;

    @BindView(R.id.tv_check_code)
    TextView tvCheckCode;

    @BindView(R.id.iv_left)
    ImageView ivBack;

    @BindView(R.id.ll_left)
    LinearLayout llLeft;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * Both values go into the argument bundle rather than fields, so initUi can read them back
     * whenever it runs.
     */
    public static ScanerResultFragment newInstance(String result, String scheduleId) {
        ScanerResultFragment scanerResultFragment = new ScanerResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("result", result);
        bundle.putString("scheduleId", scheduleId);
        scanerResultFragment.setArguments(bundle);
        return scanerResultFragment;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        super.initUi(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the title, back button and listeners are never set, so both buttons do
        // nothing and the later request carries null values.
        if(bundle == null){
            return;
        }
        tvTitle.setText("验票");
        checkCode = bundle.getString("result");
        scheduleId = bundle.getString("scheduleId");
        llLeft.setVisibility(View.VISIBLE);
        ivBack.setImageDrawable(getResources().getDrawable(R.drawable.icon_back));
        llLeft.setOnClickListener(this);
        tvCheckCode.setText(checkCode);
        // Both line views get a software layer; updateCheckInfo later always hides or shows them
        // together with the detail rows.
        virtualLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        virtualLine2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        tvContinue.setOnClickListener(this);
        tvBackScaner.setOnClickListener(this);
    }

    /**
     * Visibility is applied before the null check, so a failure reply with no data still hides the
     * rows and leaves their old text in place, e.g. code 0 and null data hides five views and
     * writes nothing.
     */
    private void updateCheckInfo(CheckTicketModel checkTicketModel, boolean showFailUI) {
        if (showFailUI) {
            virtualLine.setVisibility(View.GONE);
            virtualLine2.setVisibility(View.GONE);
            tvFromStaionName.setVisibility(View.GONE);
            tvPassagerName.setVisibility(View.GONE);
            tvIdencode.setVisibility(View.GONE);
        } else {
            virtualLine.setVisibility(View.VISIBLE);
            virtualLine2.setVisibility(View.VISIBLE);
            tvFromStaionName.setVisibility(View.VISIBLE);
            tvPassagerName.setVisibility(View.VISIBLE);
            tvIdencode.setVisibility(View.VISIBLE);
        }
        if (checkTicketModel == null || checkTicketModel.getData() == null) {
            return;
        }
        // A null field shows as the text "null" instead of throwing, since String.valueOf and + ""
        // both turn null into "null".
        tvFromStaionName.setText("上车点：" + String.valueOf(checkTicketModel.getData().getFromStationName()));
        tvPassagerName.setText(checkTicketModel.getData().getPassengerName() + "");
        tvIdencode.setText(checkTicketModel.getData().getIdentityName() + "：" + checkTicketModel.getData().getIdentityNo());
    }

    /**
     * With no stored user, or a user without data, it returns before any request, leaving the
     * result area as first laid out.
     */
    public void sendTicketNumToService() {
        String ticketNum = checkCode;
        Map<String, String> params = new HashMap<>();
        UserModel userModel = UserManager.getInstance(BussinessApplication.getAppInstance()).getUser();
        if (userModel == null || userModel.getData() == null) {
            return;
        }
        params.put("userId", userModel.getData().getUserId() + "");
        params.put("companyId", userModel.getData().getCompanyId() + "");
        params.put("scheduleId", scheduleId + "");
        params.put("checkNo", ticketNum);
        StringBuffer sb = new StringBuffer();
        // Sign input is userId, companyId, scheduleId and checkNo joined with no separators plus a
        // fixed suffix, then MD5-hashed twice. The order must match what the server rebuilds, and
        // a null scheduleId appends "null", the same text sent in the scheduleId param.
        sb.append(userModel.getData().getUserId()).append(userModel.getData().getCompanyId()).append(scheduleId)
                .append(ticketNum).append("SIGN_SALT_PLACEHOLDER");
        String sign = Md5Util.md5(Md5Util.md5(sb.toString()));
        params.put("sign", sign);
        BusApi.checkTicket(params, new RequestCallback<CheckTicketModel>() {
            @Override
            public void onSuccess(CheckTicketModel bean) {
                // Replies that arrive when canUpdateUi returns false are dropped before any view
                // is touched.
                if (!canUpdateUi()) {
                    return;
                }
                if (bean == null) {
                    return;
                }
                Toast.makeText(mActivity, bean.getMsg(), Toast.LENGTH_SHORT).show();
                // Only codes 1 (success) and 0 (failure) change the icon and text; any other code
                // just shows and speaks the message.
                if (bean.getCode() == 1) {
                    ivCheckResult.setImageDrawable(getResources().getDrawable(R.drawable.icon_check_ticket_success));
                    tvCheckResult.setText("检票成功");
                    updateCheckInfo(bean, false);
                } else if (bean.getCode() == 0) {
                    ivCheckResult.setImageDrawable(getResources().getDrawable(R.drawable.icon_check_ticket_fail));
                    tvCheckResult.setText("检票失败");
                    updateCheckInfo(bean, true);
                }
                SpeechHelper.getInstance().speak(bean.getMsg());
            }

            @Override
            public void onError(int code, String msg) {
                // The error code and message are ignored; a fixed network-failure toast is shown
                // and the result area keeps its state.
                Toast.makeText(mActivity, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back_task:
            // Both the bottom back button and the title-bar back area simply finish the host
            // activity.
            case R.id.ll_left:
                getActivity().finish();
                break;
            case R.id.tv_continue_scaner:
                if (scheduleId == null) {
                    // 班次id不存在，返回
                    return;
                }

                // The scanner gets the same scheduleId so the next scan checks against the same
                // schedule.
                Intent intent = new Intent(mActivity, CaptureActivity.class);
                intent.putExtra("scheduleId", scheduleId);
                // Because this activity finishes right after, FORWARD_RESULT passes the scanner's
                // result to whoever started this activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                getActivity().startActivity(intent);
                getActivity().finish();
                break;

        }
    }

    /**
     * The check request is sent once per loadData call, using the fields set in initUi.
     */
    @Override
    protected void loadData() {
        sendTicketNumToService();
    }

    @Override
    public int getContainerLayoutId() {
        return R.layout.fra_scaner_result;
    }
}
