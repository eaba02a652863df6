package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * Registers a member with a mobile auth token and an e-mail address.
 */
public class RegisterByMobileAuthTokenRequest extends CtripBusinessBean {
    public String email = "";
    public String authToken = "";

    public RegisterByMobileAuthTokenRequest() {
        realServiceCode = "95001015";
    }
}
