package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * Sets a new password with a mobile auth token.
 */
public class ResetPasswordByMobileAuthTokenRequest extends CtripBusinessBean {
    public String authToken = "";
    public String newPassword = "";

    public ResetPasswordByMobileAuthTokenRequest() {
        realServiceCode = "95001009";
    }
}
