package ctrip.android.login.provider;

import ctrip.android.login.CtripLoginManager;

/**
 * The current user, as read from CtripLoginManager.
 */
public class User {

    public static String getUserID() {
        return CtripLoginManager.getUserModel().userID;
    }
}
