package com.weltarex.bus.business.framework.http;

import java.util.Map;

public class RequestConfig {

    public boolean retryOnFailure = true;

    public String host;

    public int port;

    public boolean useProxy = false;

    /**
     * 300000 ms is 300 s, i.e. 5 minutes.
     */
    public int connectTimeoutMillis = 300000;

    /**
     * configure applies connectTimeoutMillis to both connect and read timeouts.
     */
    public int readTimeoutMillis = 300000;

    public String method = "GET";

    public Map<String, String> headers;

    /**
     * Returns an instance holding the field defaults above.
     */
    public static RequestConfig create() {
        RequestConfig requestConfig = new RequestConfig();
        return requestConfig;
    }

    public void setHeaders(Map<String, String> h) {
        headers = h;
    }
}
