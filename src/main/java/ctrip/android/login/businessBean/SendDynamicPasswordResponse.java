package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * How many one-time passwords may be sent, and how many are left.
 */
public class SendDynamicPasswordResponse extends CtripBusinessBean {
    public int result;
    public String resultMessage = "";
    public int maxSendTimes;
    public int leftSendTimes;
}
