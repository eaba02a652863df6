/*
 * Builds OkHttp request builders for GET requests with a query string and for POST requests with a
 * body. Each builder gets every non-empty header from the HttpConfig that HttpExecutor.setConfig
 * stored here.
 */
package com.weltarex.bus.business.framework.http;

import android.text.TextUtils;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestFactory {

    /**
     * Shared by every request built here; HttpExecutor.setConfig sets it.
     */
    private static HttpConfig config;

    public static void setConfig(HttpConfig c) {
        config = c;
    }

    public static Request.Builder applyHeaders(Request.Builder requestBuilder) {
        // With no config, no header map or an empty map, the builder is returned untouched.
        if (null == config || null == config.headers || config.headers.isEmpty()) {
            return requestBuilder;
        }
        for (Map.Entry<String, String> headerEntrys : config.headers.entrySet()) {
            // Null or empty header values are skipped; header() replaces any earlier value with
            // the same name.
            if (!TextUtils.isEmpty(headerEntrys.getValue())) {
                requestBuilder.header(headerEntrys.getKey(), headerEntrys.getValue());
            }
        }
        return requestBuilder;
    }

    public static Request.Builder createRequest(String url, Map<String, String> params) {
        String targetUrl = url;
        if (null != params && !params.isEmpty()) {
            // A query string is appended only for a non-empty map, encoded by UrlParamsUtil.
            targetUrl += "?" + UrlParamsUtil.build(UrlParamsUtil.convert(params));
        }
        Request.Builder builder = new Request.Builder().url(targetUrl);
        return applyHeaders(builder);
    }

    public static Request.Builder createJsonRequest(String url, String body, String mediaType) {
        // Always a POST; the body string is sent with the media type parsed from the given string.
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(MediaType.parse(mediaType), body));
        return applyHeaders(builder);
    }
}
