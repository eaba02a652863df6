/*
 * One process-wide instance holds the last register or login answer; callers read and write its
 * public fields directly.
 */
package ctrip.android.login.businessBean.cachebean;

/**
 * What the last register or login answered, for the login screens.
 */
public class LoginCacheBean {
    private static final LoginCacheBean instance = new LoginCacheBean();

    public String userRegisterUserID = "";
    public int result;
    public int errorCode;
    public String regMsgString = "";
    public String passwordPolicyModel = "";

    public static LoginCacheBean getInstance() {
        return instance;
    }

    /**
     * Resets every field to the value it starts with: empty strings and zeros.
     */
    public void clean() {
        userRegisterUserID = "";
        result = 0;
        errorCode = 0;
        regMsgString = "";
        passwordPolicyModel = "";
    }
}
