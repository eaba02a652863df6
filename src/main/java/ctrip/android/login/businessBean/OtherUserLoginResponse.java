package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

import java.util.ArrayList;

/**
 * The signed-in member and extra values such as hasRealName.
 */
public class OtherUserLoginResponse extends CtripBusinessBean {
    public int result;
    public String resultMessage = "";
    public OtherUserInformationModel userModel;
    public ArrayList<KeyValueStringItemModel> extend = new ArrayList<>();
    public String passwordPolicyModel = "";
}
