package ctrip.android.login.businessBean;

import ctrip.android.login.enums.LoginWidgetTypeEnum;
import ctrip.business.CtripBusinessBean;

/**
 * Signs a member in by account name and password.
 */
public class OtherUserLoginRequest extends CtripBusinessBean {
    public String userName = "";
    public String password = "";
    public String verifyCode = "";
    public LoginWidgetTypeEnum loginWidgetType;

    public OtherUserLoginRequest() {
        realServiceCode = "95001003";
    }
}
