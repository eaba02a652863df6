package ctrip.android.login;

import android.webkit.CookieManager;

import ctrip.android.http.HttpConfig;
import ctrip.android.login.manager.LoginManager;
import ctrip.android.login.network.serverapi.GetCountryCode;
import ctrip.android.login.provider.LoginUserInfoViewModel;

/**
 * The login state of the app: the signed-in user's model (an empty model when nobody is signed
 * in), the login status (0 none, 1 member, 2 guest) and the session values kept on disk.
 */
public class CtripLoginManager {

    /** Gets the country the picker of the login module returned. */
    public interface CountryCodeSelCallBack {
        void onItemClick(GetCountryCode.CountryCodeInfoModel select);
    }

    public interface CheckRealNameCallBack {
        /** result: 0 real-name verified, 1 not, -1 the check failed. */
        void onCheckResult(int result, String message);
    }

    private static volatile LoginUserInfoViewModel userModel = new LoginUserInfoViewModel();
    private static volatile int loginStatus;
    private static volatile boolean thirdLoginSuccess;
    private static volatile boolean wechatWakeUp;

    public static LoginUserInfoViewModel getUserModel() {
        return userModel;
    }

    public static void updateUserModel(LoginUserInfoViewModel model) {
        userModel = model == null ? new LoginUserInfoViewModel() : model;
    }

    public static void updateLoginStatus(int status) {
        loginStatus = status;
    }

    public static void updateLoginSession(String key, String value) {
        LoginManager.updateLoginSession(key, value);
    }

    /** The ticket of the signed-in user or guest, "" when nobody is signed in. */
    public static String getLoginTicket() {
        return userModel.authentication;
    }

    /** The ticket goes with the app's web requests as the cticket cookie of the SOA host. */
    public static void setLoginSuccessCookie(String ticket, boolean isNonMember) {
        CookieManager.getInstance().setCookie(HttpConfig.getUrlPolicy().getBaseUrl(true), "cticket=" + ticket);
    }

    public static void setThirdLoginSuccess(boolean success) {
        thirdLoginSuccess = success;
    }

    public static boolean isWechatWakeUp() {
        return wechatWakeUp;
    }
}
