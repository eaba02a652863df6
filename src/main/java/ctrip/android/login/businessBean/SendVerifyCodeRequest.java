package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * Sends a verify code to a mobile phone, as text or by voice.
 */
public class SendVerifyCodeRequest extends CtripBusinessBean {
    public String mobilephone = "";
    public int optType;
    public String policyCode = "";
    public boolean needVoice;

    public SendVerifyCodeRequest() {
        realServiceCode = "95001007";
    }
}
