package ctrip.android.network.tcphttp;

import ctrip.business.CtripBusinessBean;

/**
 * The answer to a carried HTTP request: body is the JSON of headers (with Status), cookies, url
 * and body.
 */
public class CtripAppHttpResponse extends CtripBusinessBean {
    public String body = "";
}
