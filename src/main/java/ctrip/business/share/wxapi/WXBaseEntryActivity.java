/*
 * Receives WeChat open SDK callbacks for the share module and turns share responses into results
 * for the caller. onCreate hands the launching intent to the shared IWXAPI from CTShareUtil, which
 * calls back onReq or onResp on this activity. onReq only logs; onResp ignores auth responses and
 * sends every other response to handleResp. handleResp maps the errCode to a success, cancel or
 * fail result, logs a trace, calls the static listener, may show a toast, and finishes. The code
 * starting a share must set the three static fields before WeChat answers, because handleResp
 * reads them directly.
 */
package ctrip.business.share.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import ctrip.business.share.CTShare;
import ctrip.business.share.R;
import ctrip.business.share.util.CTLocLogUtil;
import ctrip.business.share.util.CTShareUtil;
import ctrip.business.share.util.CTUtil;
import ctrip.foundation.util.LogUtil;

public class WXBaseEntryActivity extends Activity implements IWXAPIEventHandler{

    /**
     * Static state shared with the code that starts a share: the type is echoed back in each
     * result callback, the listener receives it, and the flag decides whether a toast follows.
     */
    static public CTShare.CTShareType shareTypeEnum;
    static public CTShare.CTShareResultListener shareResultListener;
    static public boolean isShowResultToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d("WXEntryActivity", "onCreate executed");
        super.onCreate(savedInstanceState);

        // handleIntent reads the WeChat payload from the intent and dispatches it to onReq or
        // onResp with this activity as the handler.
        CTShareUtil.getInstance().getIWXAPI().handleIntent(getIntent(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogUtil.e("WXEntryActivity", "onReq openId : " + baseReq.openId);
        LogUtil.e("WXEntryActivity", "onReq transaction : " + baseReq.transaction);
        LogUtil.e("WXEntryActivity", "onReq type : " + baseReq.getType());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtil.e("WXEntryActivity", baseResp.getType() + "(" + baseResp.errStr + ")");

        // Auth responses take the empty branch, so nothing is reported and this code does not
        // finish the activity for them.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
        } else {
            handleResp(baseResp);
        }
    }

    private void handleResp(BaseResp resp) {
        // Every errCode reports a result and finishes. Codes other than these four are reported
        // as a failed send.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK: {
                CTLocLogUtil.logTrace("c_share_result_success", CTShare.dictionary);
                shareResultListener.onShareResultBlock(CTShare.CTShareResult.CTShareResultSuccess, shareTypeEnum, getString(R.string.share_sdk_success));
                if (isShowResultToast) {
                    CTUtil.showToast(this, getString(R.string.share_sdk_success));
                }
                finish();
                break;
            }
            case BaseResp.ErrCode.ERR_USER_CANCEL: {
                CTLocLogUtil.logTrace("c_share_result_cancel", CTShare.dictionary);
                shareResultListener.onShareResultBlock(CTShare.CTShareResult.CTShareResultCancel, shareTypeEnum, getString(R.string.share_sdk_cancel));
                if (isShowResultToast) {
                    CTUtil.showToast(this, getString(R.string.share_sdk_cancel));
                }
                finish();
                break;
            }
            case BaseResp.ErrCode.ERR_SENT_FAILED:
            default: {
                CTLocLogUtil.logTrace("c_share_result_failed", CTShare.dictionary);
                // The listener gets WeChat's own errStr as the message, while the toast shows the
                // localized failure text.
                shareResultListener.onShareResultBlock(CTShare.CTShareResult.CTShareResultFail, shareTypeEnum, resp.errStr);
                if (isShowResultToast) {
                    CTUtil.showToast(this, getString(R.string.share_sdk_failure));
                }
                finish();
                break;
            }
            // Java matches case labels regardless of their order, so ERR_AUTH_DENIED still lands
            // here even though default is written above it.
            case BaseResp.ErrCode.ERR_AUTH_DENIED: {
                CTLocLogUtil.logTrace("c_share_result_failed", CTShare.dictionary);
                shareResultListener.onShareResultBlock(CTShare.CTShareResult.CTShareResultFail, shareTypeEnum, resp.errStr);
                if (isShowResultToast) {
                    CTUtil.showToast(this, "auth denied");
                }
                finish();
                break;
            }
        }
    }

}
