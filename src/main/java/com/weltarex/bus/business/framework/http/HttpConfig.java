package com.weltarex.bus.business.framework.http;

import java.util.Map;

public class HttpConfig {

    private static HttpConfig instance;

    public boolean retryOnFailure = true;

    public String host;

    public int port;

    public boolean useProxy = false;

    /**
     * 300000 ms is 300 s, i.e. 5 minutes.
     */
    public int connectTimeoutMillis = 300000;

    /**
     * HttpExecutor.setConfig applies connectTimeoutMillis to both connect and read timeouts.
     */
    public int readTimeoutMillis = 300000;

    public String method = "GET";

    public Map<String, String> headers;

    /**
     * Returns the one shared instance, holding the field defaults above until changed.
     */
    public static HttpConfig getInstance() {
        if (instance == null) {
            instance = new HttpConfig();
        }
        return instance;
    }

    public void setHeaders(Map<String, String> h) {
        headers = h;
    }
}
