package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * The registered member's id; result 0 when registered.
 */
public class OtherUserRegisterResponse extends CtripBusinessBean {
    public int result;
    public String resultMessage = "";
    public String userID = "";
}
