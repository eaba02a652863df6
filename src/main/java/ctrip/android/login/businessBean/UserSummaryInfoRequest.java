package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * Asks for the member a ticket belongs to.
 */
public class UserSummaryInfoRequest extends CtripBusinessBean {
    public String authToken = "";

    public UserSummaryInfoRequest() {
        realServiceCode = "95001013";
    }
}
