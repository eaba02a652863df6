package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * The guest's user id and ticket.
 */
public class OtherNonmemberLoginResponse extends CtripBusinessBean {
    public String userID = "";
    public String authentication = "";
}
