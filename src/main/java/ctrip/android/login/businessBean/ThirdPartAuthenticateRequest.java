package ctrip.android.login.businessBean;

import ctrip.android.login.enums.ThirdPary_SourceType;
import ctrip.business.CtripBusinessBean;

/**
 * Asks which member a third-party account is bound to.
 */
public class ThirdPartAuthenticateRequest extends CtripBusinessBean {
    public ThirdPary_SourceType sourceType;
    public String accessToken = "";

    public ThirdPartAuthenticateRequest() {
        realServiceCode = "95001010";
    }
}
