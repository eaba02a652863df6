package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * The ticket of a login by mobile auth token.
 */
public class LoginByMoblieAuthTokenResponse extends CtripBusinessBean {
    public int result;
    public String resultMessage = "";
    public String ticket = "";
}
