package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * The ticket of a third-party login.
 */
public class ThirdPartLoginResponse extends CtripBusinessBean {
    public int result;
    public String resultMessage = "";
    public String ticket = "";
}
