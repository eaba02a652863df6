package ctrip.android.login.businessBean;

import ctrip.android.login.enums.LoginEntranceEnum;
import ctrip.android.login.enums.LoginWayEnum;
import ctrip.android.login.enums.ThirdPary_SourceType;
import ctrip.business.CtripBusinessBean;

/**
 * Binds a third-party account, named by its access token, to a member and signs the member in.
 */
public class ThirdPartBindAndLoginRequest extends CtripBusinessBean {
    public String userName = "";
    public String password = "";
    public String verifyCode = "";
    public ThirdPary_SourceType sourceType;
    public String accessToken = "";
    public LoginEntranceEnum loginEntrance;
    public LoginWayEnum loginWay;

    public ThirdPartBindAndLoginRequest() {
        realServiceCode = "95001012";
    }
}
