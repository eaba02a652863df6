/*
 * Sends one check-real-name request for the current user and reports the outcome through
 * CheckRealNameCallBack.onCheckResult as a code plus a message. The code is 0 when the server
 * confirms real-name status and 1 when it denies it. It is -1 for a non-zero returnCode, a result
 * that cannot be parsed, or a network failure. Both the success path and the failure path first
 * remove the fragment tagged "CheckRealName" from the activity's support fragment manager, then
 * call the callback exactly once.
 */
package ctrip.android.login.util;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.http.BaseHTTPRequest;
import ctrip.android.http.SOAHTTPHelperV2;
import ctrip.android.login.CtripLoginManager;
import ctrip.android.login.network.serverapi.CheckUserReakName;
import ctrip.foundation.util.JsonUtils;

public class RealNameUtil {
    public static void checkRealName(Context context,
                                     CtripLoginManager.CheckRealNameCallBack realNameCallBack) {
        CtripBaseActivity activity = (CtripBaseActivity) context;
        // A null context passes the cast and returns here, so no request is sent and the callback
        // is never called.
        if (activity == null) return;
        // Kept in a final local so the anonymous callback can still reach it after checkRealName
        // has returned.
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        SOAHTTPHelperV2.getInstance().sendRequest(new CheckUserReakName.CheckUerRealNameRequest(),
                CheckUserReakName.CheckUerRealNameResponse.class,
                new SOAHTTPHelperV2.HttpCallback<CheckUserReakName.CheckUerRealNameResponse>() {
                    @Override
                    public void onSuccess(CheckUserReakName.CheckUerRealNameResponse response) {
                        CtripFragmentExchangeController.removeFragment(fragmentManager, "CheckRealName");
                        // The response carries its payload as a JSON string in Result, which is
                        // parsed here into a CheckResultModel.
                        CheckUserReakName.CheckResultModel checkResultModel = JsonUtils.parse(response.Result,
                                CheckUserReakName.CheckResultModel.class);
                        if (checkResultModel != null && checkResultModel.returnCode == 0) {
                            if (checkResultModel.isRealName) {
                                realNameCallBack.onCheckResult(0,
                                        checkResultModel.message);
                            } else {
                                realNameCallBack.onCheckResult(1,
                                        checkResultModel.message);
                            }
                        } else {
                            // Example: returnCode 5 with message "m" gives (-1, "m"). A null parse
                            // result gives (-1, "请求失败"), the same text the network-failure path
                            // sends.
                            realNameCallBack.onCheckResult(-1,
                                    checkResultModel != null ? checkResultModel.message : "请求失败");
                        }
                    }

                    @Override
                    public void onFailed(BaseHTTPRequest httpRequest,
                                         Exception exception) {
                        CtripFragmentExchangeController.removeFragment(fragmentManager, "CheckRealName");
                        realNameCallBack.onCheckResult(-1, "请求失败");
                    }
                });
    }
}
