package ctrip.android.network.tcphttp;

import ctrip.business.CtripBusinessBean;

/**
 * An HTTP request carried over SOTP: body is the JSON of headers, cookies, url, method and body.
 */
public class CtripAppHttpRequest extends CtripBusinessBean {
    public String body = "";

    public CtripAppHttpRequest() {
        realServiceCode = "95100201";
    }
}
