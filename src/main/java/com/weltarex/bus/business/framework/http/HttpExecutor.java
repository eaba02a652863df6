/*
 * Holds the OkHttpClient used for requests and runs them asynchronously. setConfig passes the
 * configuration to RequestFactory and rebuilds the client with its timeout and proxy settings.
 * execute enqueues a request on the current client and maps the outcome onto a ResponseCallback.
 * Transport failures and exceptions thrown while enqueuing give code 604, and any status of 400 or
 * above gives that status. Every other response goes to onSuccess unread.
 */
package com.weltarex.bus.business.framework.http;

import android.text.TextUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import com.weltarex.bus.business.framework.callback.ResponseCallback;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpExecutor {

    public static int connectTimeout = 3000;

    public static int readTimeout = 1500;

    public static int retryCount = 0;

    public static int cacheSize;

    /**
     * setConfig replaces this client rather than changing it; calls already enqueued keep the
     * client they were made on.
     */
    private static OkHttpClient client = new OkHttpClient();

    public static void setConfig(HttpConfig config) {
        if (null == config) {
            return;
        }
        RequestFactory.setConfig(config);
        // Builds from the current client, so any setting not touched below carries over from the
        // previous setConfig call.
        OkHttpClient.Builder clientBuilder = client.newBuilder();
        // A zero timeout leaves the previous client's timeouts in place.
        if (0 != config.connectTimeoutMillis) {
            clientBuilder.connectTimeout(config.connectTimeoutMillis, TimeUnit.MILLISECONDS);
            clientBuilder.readTimeout(config.connectTimeoutMillis, TimeUnit.MILLISECONDS);
        }
        // When useProxy is set but the host is empty or the port is not positive, the earlier
        // proxy setting carries over.
        if (config.useProxy) {
            if (!TextUtils.isEmpty(config.host) && config.port > 0) {
                clientBuilder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(config.host, config.port)));
            }
        } else {
            // proxy(null) clears any explicit proxy, so OkHttp falls back to the system proxy
            // selector.
            clientBuilder.proxy(null);
        }
        client = clientBuilder.build();
    }

    public static OkHttpClient getClient() {
        return client;
    }

    public static void execute(Request request, final ResponseCallback callback) {
        try {
            // enqueue returns at once, and both callback methods run later on an OkHttp background
            // thread.
            HttpExecutor.getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (null == callback) {
                        return;
                    }
                    callback.onError(604, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (null == callback) {
                        // The body is closed when nobody will read it, so the connection is
                        // released.
                        response.body().close();
                        return;
                    }
                    // The 4xx and 5xx branches act the same: the body is closed and onError gets
                    // the status, with the message ending in that code in parentheses, for example
                    // 404 gives onError(404, "...(404)").
                    if (response.code() >= 400 && response.code() < 500) {
                        response.body().close();
                        callback.onError(response.code(), "\u670d\u52a1\u5668\u7aef\u9519\u8bef(" + response.code() + ")");
                    } else if (response.code() >= 500) {
                        response.body().close();
                        callback.onError(response.code(), "\u670d\u52a1\u5668\u7aef\u9519\u8bef(" + response.code() + ")");
                    } else {
                        // Any status below 400 passes the open response on, so closing its body is
                        // the callback's job.
                        callback.onSuccess(response);
                    }
                }
            });
        } catch (Exception e) {
            if (null != callback) {
                callback.onError(604, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25");
            }
        }
    }
}
