package ctrip.android.login;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login session on disk (shared preferences "LoginSharePrefs"): LoginManager's session
 * values, among them the encoded user model under OPTION_USERMODEL_CACHE.
 */
public class LoginSharePrefs {
    public static final String USER_MODEL_KEY = "OPTION_USERMODEL_CACHE";

    private final SharedPreferences preferences;

    private LoginSharePrefs(Context context) {
        preferences = context.getSharedPreferences("LoginSharePrefs", Context.MODE_PRIVATE);
    }

    /** A view of the preferences, which Android keeps once per process. */
    public static LoginSharePrefs getInstance(Context context) {
        return new LoginSharePrefs(context);
    }

    public String getSessionValue(String key) {
        return preferences.getString(key, "");
    }

    public void putSessionValue(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public void removeSessionValue(String key) {
        preferences.edit().remove(key).commit();
    }

    public String getSessionValueForUserModel() {
        return getSessionValue(USER_MODEL_KEY);
    }
}
