package ctrip.android.login.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ctrip.android.login.LoginSharePrefs;
import ctrip.foundation.FoundationContextHolder;

/**
 * The login session: values such as IS_AUTO_LOGIN, USER_ID, USER_PWD, auth_ticket and the
 * encoded user model, written through to LoginSharePrefs so that they outlive the process and
 * held in memory once read. clearLoginSession drops only the values held in memory; the disk
 * keeps them for the next read.
 */
public class LoginManager {
    private static final Map<String, String> session = new ConcurrentHashMap<>();

    public static synchronized void updateLoginSession(String key, String value) {
        String stored = value == null ? "" : value;
        session.put(key, stored);
        prefs().putSessionValue(key, stored);
    }

    /** The value, "" when none was stored. */
    public static String getLoginSessionForKey(String key) {
        String value = session.get(key);
        if (value == null) {
            synchronized (LoginManager.class) {
                value = session.get(key);
                if (value == null) {
                    value = prefs().getSessionValue(key);
                    session.put(key, value);
                }
            }
        }
        return value;
    }

    public static void clearLoginSession() {
        session.clear();
    }

    static synchronized void removeLoginSession(String key) {
        session.remove(key);
        prefs().removeSessionValue(key);
    }

    private static LoginSharePrefs prefs() {
        return LoginSharePrefs.getInstance(FoundationContextHolder.getApplication());
    }
}
