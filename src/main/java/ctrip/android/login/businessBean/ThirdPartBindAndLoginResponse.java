package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * The ticket of a bind and login.
 */
public class ThirdPartBindAndLoginResponse extends CtripBusinessBean {
    public int result;
    public String resultMessage = "";
    public String ticket = "";
}
