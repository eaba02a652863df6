package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

import java.util.ArrayList;

/**
 * The member (uID, empty when none) a third-party account is bound to.
 */
public class ThirdPartAuthenticateResponse extends CtripBusinessBean {
    public int result;
    public String resultMessage = "";
    public String uID = "";
    public String accessToken = "";
    public String openID = "";
    public String bindedEmail = "";
    public String bindedMobilePhone = "";
    public ArrayList<KeyValueStringItemModel> extension = new ArrayList<>();
}
