package ctrip.android.login.bus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import ctrip.android.basebusiness.R;
import ctrip.android.bus.BusObject;
import ctrip.android.login.CtripLoginManager;
import ctrip.android.login.network.serverapi.GetCountryCode;
import ctrip.android.view.slideviewlib.manager.CheckLoginManager;
import ctrip.android.view.slideviewlib.util.AESEncrypt;
import ctrip.android.view.slideviewlib.util.SlideUtil;

/**
 * Bus entry point of the login UI. "loginUI/slideCheck" shows the slide captcha over the calling
 * activity, its trail encrypted with the key captcha.aes.key (by default a placeholder, which the
 * captcha service shares), and answers the listener with the outcome's name ("success", "fail" or
 * "cancel"), then, on success, the token and the rid. "loginUI/selectCountryCode" shows the
 * country-code picker (the entries of R.array.login_country_codes, the given model's code checked)
 * and hands the entry tapped to the callback; back or a tap outside answers nothing.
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
        // args: the model to check, then the callback, as CRNCountryCodePlugin passes them.
        if ("loginUI/selectCountryCode".equalsIgnoreCase(action)) {
            GetCountryCode.CountryCodeInfoModel current = (GetCountryCode.CountryCodeInfoModel) args[0];
            final CtripLoginManager.CountryCodeSelCallBack callBack = (CtripLoginManager.CountryCodeSelCallBack) args[1];
            String[] entries = context.getResources().getStringArray(R.array.login_country_codes);
            final GetCountryCode.CountryCodeInfoModel[] models = new GetCountryCode.CountryCodeInfoModel[entries.length];
            String[] names = new String[entries.length];
            int checked = -1;
            for (int i = 0; i < entries.length; i++) {
                // an entry: shown name, calling code, 1 when SMS reaches it
                String[] fields = entries[i].split(",");
                models[i] = new GetCountryCode.CountryCodeInfoModel();
                models[i].cn = fields[0];
                models[i].code = Integer.parseInt(fields[1]);
                models[i].open = Integer.parseInt(fields[2]);
                names[i] = models[i].cn + " +" + models[i].code;
                if (models[i].code == current.code) {
                    checked = i;
                }
            }
            new AlertDialog.Builder(context).setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    callBack.onItemClick(models[which]);
                }
            }).show();
        }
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
