package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * How many verify codes may be sent, and how many are left.
 */
public class SendVerifyCodeResponse extends CtripBusinessBean {
    public int result;
    public String resultMessage = "";
    public int maxSendTimes;
    public int leftSendTimes;
}
