package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * The auth token a checked verify code gives.
 */
public class ValidateMobilePhoneResponse extends CtripBusinessBean {
    public int result;
    public String resultMessage = "";
    public int maxSendTimes;
    public int leftSendTimes;
    public String uID = "";
    public String expirationTime = "";
    public String token = "";
}
