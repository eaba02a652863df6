package ctrip.android.login.bus;

import android.app.Activity;
import android.content.Context;

import ctrip.android.bus.BusObject;
import ctrip.android.view.slideviewlib.manager.CheckLoginManager;
import ctrip.android.view.slideviewlib.util.AESEncrypt;
import ctrip.android.view.slideviewlib.util.SlideUtil;

/**
 * Bus entry point of the login UI: its one action, "loginUI/slideCheck", shows the slide captcha
 * over the calling activity, its trail encrypted with the key captcha.aes.key (by default a
 * placeholder, which the captcha service shares), and answers the listener with the outcome's name
 * ("success", "fail" or "cancel"), then, on success, the token and the rid.
 */
public class LoginUIBusObject extends BusObject
{

    public LoginUIBusObject(String name)
    {
        super(name);
    }

    @Override
    public void onBundleCreate()
    {
    }

    @Override
    public Object doDataJob(Context context, String action, Object... args)
    {
        return null;
    }

    @Override
    public void doAsyncURLJob(Context context, String key, BusObject.AsyncCallResultListener listener)
    {
    }

    @Override
    public Object doURLJob(Context context, String key)
    {
        return null;
    }

    @Override
    public void doAsyncDataJob(Context context, String key, final BusObject.AsyncCallResultListener listener, Object... objects)
    {
        // objects: isShowLoading, appId, businessSite, as CRNUserPlugin.slideCheck passes them.
        if ("loginUI/slideCheck".equalsIgnoreCase(key)) {
            CheckLoginManager.CheckLoginRequestModel model = SlideUtil.getRequestModel();
            model.appid = (String) objects[1];
            model.business_site = (String) objects[2];
            SlideUtil.setAesUtil(new AESEncrypt(System.getProperty("captcha.aes.key", "YOUR_CAPTCHA_KEY")));
            SlideUtil.setContext((Activity) context);
            SlideUtil.setCheckLoginListener(new SlideUtil.CheckLoginListener() {
                @Override
                public void onSuccess(String reqId, String msg) {
                    listener.asyncCallResult("success", msg, reqId);
                }

                @Override
                public void onFail(String msg) {
                    listener.asyncCallResult("fail");
                }

                @Override
                public void onCancel() {
                    listener.asyncCallResult("cancel");
                }
            });
            SlideUtil.showSliderDialog();
        }
    }
}
