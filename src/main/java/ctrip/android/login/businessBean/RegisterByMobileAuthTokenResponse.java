package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * The registered member's id; returnCode 0 when registered.
 */
public class RegisterByMobileAuthTokenResponse extends CtripBusinessBean {
    public int returnCode;
    public String returnMessage = "";
    public String uID = "";
}
