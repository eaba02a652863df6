package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * Registers a member quickly by an identifier (a mobile phone or an e-mail address).
 */
public class FastRegistRequest extends CtripBusinessBean {
    public String identifier = "";

    public FastRegistRequest() {
        realServiceCode = "95001002";
    }
}
