/*
 * Holds process-wide state for the slide verification flow behind static accessors: the host
 * Activity (held weakly), the test-environment flag read by the request classes, the AES helper,
 * the result listener and one shared request model. Callers must set these first, because encrypt,
 * decrypt, showSliderDialog, dip2px and getMd5Sign use them without null checks. The class also
 * converts dp to pixels, turns Point lists into JSON and builds an MD5 signature over the shared
 * model plus per-call fields.
 */
package ctrip.android.view.slideviewlib.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;

import ctrip.android.view.slideviewlib.manager.CheckLoginManager;
import ctrip.android.view.slideviewlib.widget.LoginVerifySlideDialog;
import ctrip.foundation.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlideUtil {

    /**
     * Held weakly so a finished Activity can be collected, after which getContext returns null.
     */
    private static WeakReference<Context> mContext;
    private static boolean isTest;
    private static AESEncrypt aesUtil;
    private static CheckLoginListener checkLoginListener;
    private static CheckLoginManager.CheckLoginRequestModel mRequestModel;

    public static CheckLoginListener getCheckLoginListener() {
        return checkLoginListener;
    }

    public static void setCheckLoginListener(CheckLoginListener checkLoginListener) {
        SlideUtil.checkLoginListener = checkLoginListener;
    }

    public static void setContext(Activity context) {
        SlideUtil.mContext = new WeakReference<Context>(context);
    }

    public static Context getContext() {
        return mContext == null ? null : mContext.get();
    }

    public static boolean getIsTestEnv() {
        return isTest;
    }

    public static void setIsTestEnv(boolean isTestEnv) {
        SlideUtil.isTest = isTestEnv;
    }

    public static void setAesUtil(AESEncrypt aesUtil) {
        SlideUtil.aesUtil = aesUtil;
    }

    public static AESEncrypt getAesUtil() {
        return aesUtil;
    }

    /**
     * Delegates to the helper from setAesUtil, which must be set first.
     */
    public static String encrypt(String srcData) {
        return aesUtil.encrypt(srcData);
    }

    public static String decrypt(String sSrc) {
        return aesUtil.decrypt(sSrc);
    }

    /**
     * Needs the stored context to still be alive, because it is cast to Activity to reach its
     * fragment manager.
     */
    public static void showSliderDialog() {
        LoginVerifySlideDialog dialogFragment = new LoginVerifySlideDialog();
        dialogFragment.show(((Activity) getContext()).getFragmentManager(), "SlideDialog");
    }

    public interface CheckLoginListener {
        void onSuccess(String reqId, String msg);

        void onFail(String msg);

        void onCancel();
    }

    /**
     * Rounds to the nearest pixel. At density 1.5, 3dp gives 4.5 + 0.5 = 5.0, which becomes 5. At
     * density 2, 10.2dp gives 20.4 + 0.5 = 20.9, which truncates to 20.
     */
    public static int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Null input yields [], and a list holding the point (3,4) yields [{"x":3,"y":4}].
     */
    public static String getCoordinatesJsonStr(ArrayList<Point> data) {
        JSONArray array = new JSONArray();
        try {
            if (data != null) {
                for (Point point : data) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("x", point.x);
                    jsonObject.put("y", point.y);
                    array.put(jsonObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }


    /**
     * 得到MD5
     */
    public static String getMd5Sign(String verifyMsg, String dimensions, String extendParam, String captchaType, String token) {
        // The map keeps insertion order, so appendString receives the keys in exactly this order
        // and moving a put changes the signature input.
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        // Reads the shared model directly, so getRequestModel must already have created it.
        paramMap.put("appid", mRequestModel.appid);
        paramMap.put("business_site", mRequestModel.business_site);
        paramMap.put("version", mRequestModel.version);
        // verify_msg, token and captcha_type are left out when null or empty, while dimensions and
        // extend_param are always put.
        if (!StringUtil.emptyOrNull(verifyMsg)) {
            paramMap.put("verify_msg", verifyMsg);
        }
        paramMap.put("dimensions", dimensions);
        paramMap.put("extend_param", extendParam);
        if (!StringUtil.emptyOrNull(token)) {
            paramMap.put("token", token);
        }
        if (!StringUtil.emptyOrNull(captchaType)) {
            paramMap.put("captcha_type", captchaType);
        }
        // Stays empty if hashing throws, so the caller gets an empty sign instead of an exception.
        String sign = "";
        try {
            sign = MD5Util.getMD5(MD5Util.appendString(paramMap));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }

    /**
     * Lazily creates the one model that getMd5Sign reads and that callers fill before sending.
     */
    public static CheckLoginManager.CheckLoginRequestModel getRequestModel() {
        if (mRequestModel == null) {
            mRequestModel = new CheckLoginManager.CheckLoginRequestModel();
        }
        return mRequestModel;
    }
}
