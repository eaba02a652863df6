package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * Registers a member with a mobile phone and an e-mail address.
 */
public class OtherUserRegisterRequest extends CtripBusinessBean {
    public String mobilephone = "";
    public String email = "";

    public OtherUserRegisterRequest() {
        realServiceCode = "95001001";
    }
}
