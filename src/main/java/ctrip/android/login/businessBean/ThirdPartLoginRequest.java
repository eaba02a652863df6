/*
 * A request bean that carries a third-party access token with its source type, the login entrance
 * and the login way, sent under the service code set in the constructor.
 */
package ctrip.android.login.businessBean;

import ctrip.android.login.enums.LoginEntranceEnum;
import ctrip.android.login.enums.LoginWayEnum;
import ctrip.android.login.enums.ThirdPary_SourceType;
import ctrip.business.CtripBusinessBean;

/**
 * Signs in the member a third-party account is bound to.
 */
public class ThirdPartLoginRequest extends CtripBusinessBean {
    public String accessToken = "";
    public ThirdPary_SourceType sourceType;
    public LoginEntranceEnum loginEntrance;
    public LoginWayEnum loginWay;

    public ThirdPartLoginRequest() {
        // Set per instance; the token defaults to empty and the three enums to null.
        realServiceCode = "95001011";
    }
}
