package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * The member of the ticket; result 0 when the ticket is valid.
 */
public class UserSummaryInfoResponse extends CtripBusinessBean {
    public int result;
    public String resultMessage = "";
    public UserSummaryInfoModel userModel;
}
