package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * Result 0 when the password was reset.
 */
public class ResetPasswordByMobileAuthTokenResponse extends CtripBusinessBean {
    public int result;
    public String resultMessage = "";
}
