// Stand-in for the QQ Open SDK's com.tencent.tauth.Tencent (the SDK is not served by a registry),
// with the members the share module calls. A share opens the QQ app (package
// com.tencent.mobileqq) for a result with the share bundle, under the request code 10103 (QQ) or
// 10104 (QZone); the app's answer comes back through onActivityResultData: RESULT_OK with an
// optional JSON extra "response" completes, "ret" other than 0 in it is an error, any other
// result code is a cancel. Without the QQ app the listener gets an error at once.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "to_fri", REQUEST_QQ_SHARE, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "to_qzone", REQUEST_QZONE_SHARE, params, listener);
    }

    private void share(Activity activity, String target, int requestCode, Bundle params, IUiListener listener) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqapi://share/" + target + "?app_id=" + appId))
                .setPackage(QQ_PACKAGE).putExtras(params);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-6, "QQ is not installed"));
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return true;
        }
        try {
            String text = data == null ? null : data.getStringExtra("response");
            JSONObject response = new JSONObject(text == null ? "{}" : text);
            if (response.optInt("ret", 0) != 0) {
                listener.onError(new UiError(response.optInt("ret"), response.optString("msg")));
            } else {
                listener.onComplete(response);
            }
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad response"));
        }
        return true;
    }

    public void releaseResource() {
    }
}
