package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * Sends a one-time password to a mobile phone.
 */
public class SendDynamicPasswordRequest extends CtripBusinessBean {
    public String mobilephone = "";

    public SendDynamicPasswordRequest() {
        realServiceCode = "95001005";
    }
}
