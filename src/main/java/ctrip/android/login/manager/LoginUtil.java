package ctrip.android.login.manager;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.login.CtripLoginManager;
import ctrip.android.login.LoginSharePrefs;
import ctrip.android.login.businessBean.cachebean.LoginSessionCache;
import ctrip.android.login.provider.LoginUserInfoViewModel;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.StringUtil;

/**
 * Login helpers: the user model to and from the text kept in the session, the ticket status,
 * the sign-out after a failed ticket check, and the login notifications on the event bus.
 */
public class LoginUtil {
    private static final LoginUtil instance = new LoginUtil();
    private volatile boolean loginTicketValid;

    public static LoginUtil getInstance() {
        return instance;
    }

    public String EncodeUserModel(LoginUserInfoViewModel model) {
        return JsonUtils.toJson(model);
    }

    /** null for empty or unreadable text. */
    public static LoginUserInfoViewModel DecodeUserModel(String text) {
        return StringUtil.emptyOrNull(text) ? null : JsonUtils.parse(text, LoginUserInfoViewModel.class);
    }

    public void setLoginTicketStatus(boolean valid) {
        loginTicketValid = valid;
    }

    /** The server refused the ticket: the user is signed out here and on disk. */
    public static void logOutByLoginCheck() {
        CtripLoginManager.updateUserModel(null);
        CtripLoginManager.updateLoginStatus(0);
        LoginManager.updateLoginSession("IS_AUTO_LOGIN", "F");
        LoginManager.removeLoginSession("auth_ticket");
        LoginManager.removeLoginSession(LoginSharePrefs.USER_MODEL_KEY);
        LoginSessionCache.getInstance(FoundationContextHolder.getApplication()).clear();
        postNotification("GLOABLE_LOGOUT_NOTIFICATION");
    }

    /** The name goes to the app's event bus, for subscribers of String events. */
    public static void postNotification(String name) {
        CtripEventBus.post(name);
    }
}
