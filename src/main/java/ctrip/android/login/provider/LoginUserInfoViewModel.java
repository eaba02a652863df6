/*
 * Holds the signed-in user's profile for the screens; LoginUtil.EncodeUserModel and
 * DecodeUserModel turn it to and from JSON text kept in the login session.
 */
package ctrip.android.login.provider;

import java.io.Serializable;
import java.util.ArrayList;

import ctrip.android.basebusiness.sotp.models.BasicItemSettingModel;

/**
 * The signed-in user as the screens see it; authentication is the login ticket.
 */
public class LoginUserInfoViewModel implements Serializable {
    public String userID = "";
    public String userName = "";
    public String nickName = "";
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
     * Starts as an empty list, so a freshly made model never holds null here.
     */
    public ArrayList<BasicItemSettingModel> userIconList = new ArrayList<>();
}
