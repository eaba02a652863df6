/*
 * Opens the device's SMS app with prefilled text and reports back to a static listener once it
 * returns. onCreate picks the launch intent by platform version and attaches the sms_share_content
 * extra as sms_body. It then starts that intent under request code 65521. onActivityResult reports
 * CTShareResultNone and finishes. If no SMS app can handle the intent, failure is reported at
 * once.
 */
package ctrip.business.share.system;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import ctrip.business.share.CTShare;
import ctrip.business.share.R;
import ctrip.business.share.util.CTLocLogUtil;
import ctrip.business.share.util.CTUtil;
import ctrip.foundation.util.LogUtil;

public class SMSEntryActivity extends Activity {

	public static CTShare.CTShareType shareType;
	public static CTShare.CTShareResultListener resultListener;
	private boolean showResultToast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("tag", "sdk int:"+CTUtil.getSDKVersionInt());
		Uri uri = Uri.parse("smsto:");
		Intent data = new Intent(Intent.ACTION_VIEW);
		
		// older platforms open the SMS app by MIME type
		if (CTUtil.getSDKVersionInt() < 19) {
			data.setType("vnd.android-dir/mms-sms");
		}else{
			data = new Intent(Intent.ACTION_SENDTO, uri);
		}
		// Defaults to true when the caller omits the extra.
		showResultToast = getIntent().getBooleanExtra("sms_show_result_toast", true);
		// On recreation the SMS app was already launched, so it is not started again; the pending
		// result still arrives in onActivityResult.
		if (savedInstanceState != null) {
			return;
		}
		// The text goes in the sms_body extra, which both intent forms carry.
		data.putExtra("sms_body", getIntent().getStringExtra("sms_share_content"));
		try {
			startActivityForResult(data, 65521);
		} catch (ActivityNotFoundException e) {
			if (resultListener != null) {
				resultListener.onShareResultBlock(
						CTShare.CTShareResult.CTShareResultFail, shareType,
						getString(R.string.share_sdk_failure));
			}
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 65521) {
			switch (resultCode) {
			// Cancel and OK are treated alike, so the listener never learns whether a message was
			// actually sent.
			case Activity.RESULT_CANCELED:
				CTLocLogUtil.logTrace("c_share_result_finish", CTShare.dictionary);
				if (resultListener != null) {
					resultListener.onShareResultBlock(
							CTShare.CTShareResult.CTShareResultNone, shareType,
							getString(R.string.share_sdk_none));
				}				
				if (showResultToast) {
					CTUtil.showToast(this, getString(R.string.share_sdk_finish));
				}	
				finish();
				
				break;

			case Activity.RESULT_OK:
				CTLocLogUtil.logTrace("c_share_result_finish", CTShare.dictionary);
				if (resultListener != null) {
					resultListener.onShareResultBlock(
							CTShare.CTShareResult.CTShareResultNone, shareType,
							getString(R.string.share_sdk_none));
				}
				if (showResultToast) {
					CTUtil.showToast(this, getString(R.string.share_sdk_finish));
				}	
				finish();
				
				break;
			}
		} else {
			CTLocLogUtil.logTrace("c_share_result_finish", CTShare.dictionary);
			if (resultListener != null) {
				resultListener.onShareResultBlock(
						CTShare.CTShareResult.CTShareResultNone, shareType,
						getString(R.string.share_sdk_none));
			}
			if (showResultToast) {
				CTUtil.showToast(this, getString(R.string.share_sdk_finish));
			}	
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
