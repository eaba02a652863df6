/*
 * Runs one QQ or Qzone share through the Tencent SDK and reports the outcome to a caller-supplied
 * listener. onCreate builds a Tencent client from ShareConfig.appId. It then either sends the user
 * to a QQ web page, or passes the intent extras to shareToQQ or shareToQzone according to the
 * static shareType. The SDK answers through onActivityResult, which forwards to uiListener; each
 * listener callback logs a trace event, notifies the static resultListener, optionally shows a
 * toast, and finishes the activity. resultListener is dereferenced without a null check on every
 * reporting path, so it must be set before the activity starts.
 */
package ctrip.business.share.qqapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import ctrip.business.share.CTShare;
import ctrip.business.share.R;
import ctrip.business.share.util.CTLocLogUtil;
import ctrip.business.share.util.CTShareUtil;
import ctrip.business.share.util.CTUtil;
import ctrip.foundation.util.LogUtil;

import org.json.JSONObject;

public class TencentEntryActivity extends Activity {
    private Tencent tencent;

    /**
     * Static, so one value is shared by all instances; it picks between QQ and Qzone in onCreate
     * and is passed back with every result.
     */
    public static CTShare.CTShareType shareType;
    public static CTShare.CTShareResultListener resultListener;
    /**
     * Read from the tencent_result_toast extra, true when absent; it gates every result toast but
     * never the listener call.
     */
    private boolean showResultToast;
    /**
     * Shared by both share calls and by onActivityResult; each of its three callbacks ends the
     * activity after reporting.
     */
    IUiListener uiListener = new IUiListener() {
        @Override
        public void onCancel() {
            Log.i("TencentEntryActivity", "onCancel : " + TencentEntryActivity.this.toString());
            CTLocLogUtil.logTrace("c_share_result_cancel", CTShare.dictionary);
            resultListener.onShareResultBlock(CTShare.CTShareResult.CTShareResultCancel, shareType,
                    getString(R.string.share_sdk_cancel));
            if (showResultToast) {
                CTUtil.showToast(TencentEntryActivity.this,
                        getString(R.string.share_sdk_cancel));
            }
            finish();
        }

        @Override
        public void onComplete(Object values) {
            JSONObject jo = (JSONObject) values;
            Log.i("TencentEntryActivity", "onComplete values:" + jo);
            // A completed SDK call counts as success only while the device reports a network
            // connection; offline it becomes a failure with the connect-fail text.
            if (CTUtil.checkNetworkState(TencentEntryActivity.this)) {
                CTLocLogUtil.logTrace("c_share_result_success", CTShare.dictionary);
                resultListener.onShareResultBlock(CTShare.CTShareResult.CTShareResultSuccess, shareType,
                        getString(R.string.share_sdk_success));
                if (showResultToast) {
                    CTUtil.showToast(TencentEntryActivity.this,
                            getString(R.string.share_sdk_success));
                }
            } else {
                // no network connection: report the share as failed
                CTLocLogUtil.logTrace("c_share_result_failed", CTShare.dictionary);
                resultListener.onShareResultBlock(CTShare.CTShareResult.CTShareResultFail, shareType,
                        getString(R.string.share_sdk_connect_fail));
                if (showResultToast) {
                    CTUtil.showToast(TencentEntryActivity.this,
                            getString(R.string.share_sdk_connect_fail));
                }
            }

            finish();
        }

        @Override
        public void onError(UiError e) {
            Log.i("TencentEntryActivity", "onError e:" + e);
            CTLocLogUtil.logTrace("c_share_result_failed", CTShare.dictionary);
            // Unlike the other callbacks, the listener gets the SDK's own error message here,
            // while the toast shows the generic failure string.
            resultListener.onShareResultBlock(CTShare.CTShareResult.CTShareResultFail, shareType,
                    e.errorMessage);
            if (showResultToast) {
                CTUtil.showToast(TencentEntryActivity.this,
                        getString(R.string.share_sdk_failure));
            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("TencentEntryActivity", "onCreate: " + this.toString());

        tencent = Tencent.createInstance(ShareConfig.appId, this);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Defaults to true, so toasts appear unless the caller passes false.
        showResultToast = intent.getBooleanExtra("tencent_result_toast", true);

        // When CTShareUtil says the QQ share button should not be shown, the QQ jump page opens in
        // a browser and the activity finishes without notifying resultListener.
        if(!CTShareUtil.getInstance().isShowShareBtWithShareType(CTShare.CTShareType.CTShareTypeQQ)){
            Uri uri = Uri.parse("http://qzs.qq.com/open/mobile/login/qzsjump.html");
            startActivity(new Intent("android.intent.action.VIEW", uri));
            finish();
        }else{
            // A shareType that is neither QQ nor QQZone matches no branch, so no share starts and
            // the activity stays open.
            if (shareType == CTShare.CTShareType.CTShareTypeQQ) {
                shareQq(bundle);
            } else if (shareType == CTShare.CTShareType.CTShareTypeQQZone) {
                shareQzone(bundle);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void shareQq(Bundle bundle) {
        Log.i("TencentEntryActivity ","qqShare");
        // Missing extras are reported as a parameter error. The activity is then finished on this
        // path.
        if(bundle == null){
            CTLocLogUtil.logTrace("c_share_result_failed", CTShare.dictionary);
            resultListener.onShareResultBlock(CTShare.CTShareResult.CTShareResultFail, shareType,
                    getString(R.string.share_sdk_param_error));
            finish();
            return;
        }

        // The whole extras bundle is handed to the SDK as the share parameters; the answer comes
        // back through onActivityResult into uiListener.
        tencent.shareToQQ(this, bundle, uiListener);

    }


    private void shareQzone(Bundle bundle) {
        LogUtil.d("TencentEntryActivity ","qzoneShare");
        if(bundle == null){
            CTLocLogUtil.logTrace("c_share_result_failed", CTShare.dictionary);
            resultListener.onShareResultBlock(CTShare.CTShareResult.CTShareResultFail, shareType,
                    getString(R.string.share_sdk_param_error));
            finish();
            return;
        }

        // Same flow as shareQq; only the Qzone entry point differs.
        tencent.shareToQzone(TencentEntryActivity.this, bundle, uiListener);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("TencentEntryActivity","TencentEntryActivity onActivityResult requestCode:"+requestCode+" resultCode:"+resultCode);
        // Hands the QQ app's answer to uiListener, then ends the activity on any returned result.
        Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the SDK resources held by the client created in onCreate.
        if (tencent != null) {
            tencent.releaseResource();
        }
    }

}
