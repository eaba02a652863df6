/*
 * Launched by CTShareUtil.shareToSinaWB, it sends an ACTION_SEND to the Weibo package straight
 * away and waits for the result. It reports one outcome per launch through report. The outcome is
 * fail when Weibo cannot be started, success on RESULT_OK and cancel for anything else. report
 * then finishes the activity.
 */
package ctrip.business.share.wbsina;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

import ctrip.business.share.CTShare;
import ctrip.business.share.R;
import ctrip.business.share.util.CTLocLogUtil;
import ctrip.business.share.util.CTUtil;
import ctrip.foundation.util.FileUtil;

/**
 * Runs one Weibo share: hands the text ("weibo_share_content") and the image file
 * ("weibo_share_image_path", optional) to the Weibo app and reports its answer to the static
 * resultListener, which the caller sets first.
 */
public class WBSinaEntryActivity extends Activity {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static CTShare.CTShareResultListener resultListener;
    private boolean showResultToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the restore check so a recreated activity still honours the toast setting; a
        // missing extra means show the toast.
        showResultToast = getIntent().getBooleanExtra("weibo_show_result_toast", true);
        // On recreation the send has already gone out, so it is not repeated; its result still
        // arrives through onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE).setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("weibo_share_content"));
        String image = getIntent().getStringExtra("weibo_share_image_path");
        if (image != null && new File(image).exists()) {
            send.setType("image/*").putExtra(Intent.EXTRA_STREAM, FileUtil.getFileUri(new File(image)));
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            // The request code is not checked when the result comes back.
            startActivityForResult(send, 65523);
        } catch (ActivityNotFoundException e) {
            report(CTShare.CTShareResult.CTShareResultFail, R.string.share_sdk_failure, "c_share_result_failed");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any code other than RESULT_OK, including RESULT_CANCELED, is reported as a cancel.
        if (resultCode == RESULT_OK) {
            report(CTShare.CTShareResult.CTShareResultSuccess, R.string.share_sdk_success, "c_share_result_success");
        } else {
            report(CTShare.CTShareResult.CTShareResultCancel, R.string.share_sdk_cancel, "c_share_result_cancel");
        }
    }

    private void report(CTShare.CTShareResult result, int text, String trace) {
        CTLocLogUtil.logTrace(trace, CTShare.dictionary);
        CTShare.CTShareResultListener listener = resultListener;
        // The field is cleared before the call so the listener is not kept past this share.
        resultListener = null;
        listener.onShareResultBlock(result, CTShare.CTShareType.CTShareTypeSinaWeibo, getString(text));
        if (showResultToast) {
            CTUtil.showToast(this, getString(text));
        }
        // The activity finishes once it has reported, whether the share succeeded, failed or was
        // cancelled.
        finish();
    }
}
