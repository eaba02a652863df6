package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * Signs the device in as a guest.
 */
public class OtherNonmemberLoginRequest extends CtripBusinessBean {
    public OtherNonmemberLoginRequest() {
        realServiceCode = "95001004";
    }
}
