package ctrip.android.login.businessBean;

import ctrip.android.login.enums.LoginEntranceEnum;
import ctrip.business.CtripBusinessBean;

/**
 * Signs a member in by mobile phone and one-time password.
 */
public class LoginByDynamicPasswordRequest extends CtripBusinessBean {
    public String mobilephone = "";
    public String dynamicPassword = "";
    public LoginEntranceEnum loginEntrance;

    public LoginByDynamicPasswordRequest() {
        realServiceCode = "95001006";
    }
}
