/*
 * A SOA request bean: subclasses supply getPath and add fields, and getParams turns those fields
 * into the body by building a CTHTTPRequest from this object. The fields marked ParamsIgnore hold
 * transport settings and are kept out of that body.
 */
package ctrip.android.http;

import ctrip.android.httpv2.CTHTTPParamsHelper;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.ParamsIgnore;

import java.util.Map;

/**
 * A request for SOAHTTPHelperV2: its own fields are the body, getPath the SOA path (or getUrl a
 * full URL).
 */
public abstract class BaseHTTPRequest {

    public enum Method {
        GET,
        POST
    }

    @ParamsIgnore
    private boolean https = true;
    @ParamsIgnore
    private int timeout = CtripHTTPClientV2.kDefaultTimeout;

    public abstract String getPath();

    public String getUrl() {
        // The https flag picks the scheme of the generated URL.
        return SOAHTTPUtil.generateUrl(getPath(), https);
    }

    public Method getMethod() {
        return Method.POST;
    }

    public void setHttps(boolean https) {
        this.https = https;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    public Map<String, Object> getParams() {
        // The request is built with no response class, since only its parameters are read.
        return CTHTTPParamsHelper.parseParams(CTHTTPRequest.buildHTTPRequest(getUrl(), this, null));
    }
}
