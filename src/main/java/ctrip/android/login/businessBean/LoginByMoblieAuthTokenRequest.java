/*
 * A request bean for the sign-in service: a mobile auth token plus login type, entrance and way,
 * sent under the service code fixed in its constructor.
 */
package ctrip.android.login.businessBean;

import ctrip.android.login.enums.LoginEntranceEnum;
import ctrip.android.login.enums.LoginTypeEnum;
import ctrip.android.login.enums.LoginWayEnum;
import ctrip.business.CtripBusinessBean;

/**
 * Signs a member in with a mobile auth token.
 */
public class LoginByMoblieAuthTokenRequest extends CtripBusinessBean {
    public String authToken = "";
    public LoginTypeEnum loginType;
    public LoginEntranceEnum loginEntrance;
    public LoginWayEnum loginWay;

    public LoginByMoblieAuthTokenRequest() {
        // Each instance gets this code; the token defaults to empty and the enums to null.
        realServiceCode = "95001014";
    }
}
