package ctrip.android.login.businessBean.cachebean;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Data that belongs to the signed-in user (shared preferences "LoginSessionCache"), such as
 * auth_ticket; cleared when another user signs in.
 */
public class LoginSessionCache {
    private final SharedPreferences preferences;

    private LoginSessionCache(Context context) {
        preferences = context.getSharedPreferences("LoginSessionCache", Context.MODE_PRIVATE);
    }

    /** A view of the preferences, which Android keeps once per process. */
    public static LoginSessionCache getInstance(Context context) {
        return new LoginSessionCache(context);
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public void clear() {
        preferences.edit().clear().commit();
    }
}
