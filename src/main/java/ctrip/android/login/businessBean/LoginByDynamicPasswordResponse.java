package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * The ticket of a login by one-time password.
 */
public class LoginByDynamicPasswordResponse extends CtripBusinessBean {
    public int result;
    public String resultMessage = "";
    public String ticket = "";
}
