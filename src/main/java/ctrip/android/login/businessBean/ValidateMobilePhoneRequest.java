package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * Checks a verify code sent to a mobile phone.
 */
public class ValidateMobilePhoneRequest extends CtripBusinessBean {
    public String mobilephone = "";
    public String verifyCode = "";
    public int optType;
    public String policyCode = "";

    public ValidateMobilePhoneRequest() {
        realServiceCode = "95001008";
    }
}
