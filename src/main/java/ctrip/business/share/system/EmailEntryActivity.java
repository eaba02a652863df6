/*
 * Shares text and an optional image by email through the system chooser and reports back to a
 * static listener. onCreate reads the title, content and image path extras, and calls sendEmail
 * only when resultListener is set. sendEmail copies the image into the share folder and builds a
 * mailto: ACTION_SENDTO intent with subject, body and attachment. It then starts the chooser under
 * request code 65522. onActivityResult reports the outcome and finishes; an exception while
 * copying or launching reports failure instead.
 */
package ctrip.business.share.system;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import ctrip.business.share.CTShare;
import ctrip.business.share.R;
import ctrip.business.share.util.CTLocLogUtil;
import ctrip.business.share.util.CTUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class EmailEntryActivity extends Activity {

    public static CTShare.CTShareType shareType;
    public static CTShare.CTShareResultListener resultListener;
    private boolean showResultToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("email_share_title");
        String content = getIntent().getStringExtra("email_share_content");
        String webpageurl = getIntent().getStringExtra("email_share_webpage_url");
        String image = getIntent().getStringExtra("email_share_image_url");
        // Defaults to true when the caller omits the extra.
        showResultToast = getIntent().getBooleanExtra("email_show_result_toast", true);
        // Without a listener, sendEmail is skipped entirely.
        if (resultListener != null) {
            sendEmail(image, content, title);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 65522 is the request code sendEmail passes along with the chooser.
        if (requestCode == 65522) {
            switch (resultCode) {
                // Cancel and OK are handled identically, both reporting CTShareResultNone with the
                // finish toast, so the listener cannot tell a sent mail from a discarded one.
                case Activity.RESULT_CANCELED:
                    CTLocLogUtil.logTrace("c_share_result_finish", CTShare.dictionary);
                    if (resultListener != null) {
                        resultListener.onShareResultBlock(CTShare.CTShareResult.CTShareResultNone,
                                shareType, getString(R.string.share_sdk_none));
                    }
                    if (showResultToast) {
                        CTUtil.showToast(this, getString(R.string.share_sdk_finish));
                    }
                    finish();
                    break;
                case Activity.RESULT_OK:
                    CTLocLogUtil.logTrace("c_share_result_finish", CTShare.dictionary);
                    if (resultListener != null) {
                        resultListener.onShareResultBlock(CTShare.CTShareResult.CTShareResultNone,
                                shareType, getString(R.string.share_sdk_none));
                    }
                    if (showResultToast) {
                        CTUtil.showToast(this, getString(R.string.share_sdk_finish));
                    }
                    finish();
                    break;
            }
        } else {
            // Results under any other request code are reported the same way, with a None result
            // and the finish toast.
            CTLocLogUtil.logTrace("c_share_result_finish", CTShare.dictionary);
            if (resultListener != null) {
                resultListener.onShareResultBlock(CTShare.CTShareResult.CTShareResultNone, shareType,
                        getString(R.string.share_sdk_none));
            }
            if (showResultToast) {
                CTUtil.showToast(this, getString(R.string.share_sdk_finish));
            }
            finish();
        }
    }

    /**
     * filePath receives the image extra; a null path or a missing file simply yields a mail
     * without an attachment.
     */
    private void sendEmail(String filePath, String content, String title) {
        File copyFile = null;
        try {
            if (filePath != null) {
                File file = new File(filePath);
                if (file.exists()) {
                    //复制一份文件到本地
                    String dstPath = CTUtil.getShareRootPath(EmailEntryActivity.this)+"qrcode.png";
                    copyFile = new File(dstPath);
                    // The input stream is closed in finally even if copying throws; such a throw
                    // jumps to the catch below and reports failure.
                    FileInputStream in = new FileInputStream(file);
                    try {
                        LogUtil.d("tag", "copy sucess:" + CTUtil.copyFile(in, new FileOutputStream(copyFile)));
                    } finally {
                        in.close();
                    }
                }
            }
            Uri uri = Uri.parse("mailto:");
            Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, content);
            // Attached whenever the source image existed and the copy step did not throw.
            if (copyFile != null) {
                // FileUtil.getFileUri turns the copied file into the Uri handed to the mail app.
                Uri imageUri = FileUtil.getFileUri(copyFile);
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            }
            // The chooser lets the user pick the mail app; its result returns to onActivityResult
            // under 65522.
            Intent chooser = Intent.createChooser(intent, "请选择邮件发送系统");
            startActivityForResult(chooser, 65522);
        } catch (Exception ex) {
            LogUtil.d("tag", "share email exception:"+ ex);
            if (resultListener != null) {
                resultListener.onShareResultBlock(CTShare.CTShareResult.CTShareResultFail, shareType,
                        getString(R.string.share_sdk_failure));
            }
            finish();
        }
    }
}
