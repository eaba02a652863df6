/*
 * A plain data bean whose strings default to empty and whose ints default to zero, so a value the
 * service left out reads as "" or 0 rather than null.
 */
package ctrip.android.login.businessBean;

import ctrip.android.basebusiness.sotp.models.BasicItemSettingModel;
import ctrip.business.CtripBusinessBean;

import java.util.ArrayList;

/**
 * A member's account data as the sign-in service sends it; authentication is the login ticket.
 */
public class OtherUserInformationModel extends CtripBusinessBean {
    public String userID = "";
    public String userName = "";
    public String nickname = "";
    public String authentication = "";
    public String mobilephone = "";
    public String bindedMobilePhone = "";
    public String telephone = "";
    public String email = "";
    public int gender;
    public String birthday = "";
    public String address = "";
    public String postCode = "";
    public int experience;
    public int vipGrade;
    public String vipGradeRemark = "";
    public String signUpdate = "";
    /**
     * Starts as an empty list, so callers can iterate it without a null check.
     */
    public ArrayList<BasicItemSettingModel> userIconList = new ArrayList<>();
}
