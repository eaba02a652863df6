/*
 * Bridges JavaScript network calls to native clients. fetch turns a ReadableMap into RNHttpParams
 * and normalizes the timeout and body. It then sends the request over SOTP through fetchBySOTP, or
 * over HTTP as a GET or POST, and settles the JS promise from the callback. Requests that carry a
 * sequenceId are recorded in mRequestTagMap so cancelFetch can cancel them by that id, and the
 * callbacks drop the entry when the request finishes. One static HTTP client is shared by every
 * module instance.
 */
package ctrip.android.reactnative.packages;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

import ctrip.android.bus.Bus;
import ctrip.android.http.CtripHTTPCallbackV2;
import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.http.CtripHttpFailure;
import ctrip.android.http.CtripHttpResponse;
import ctrip.android.http.SOABodyHeadHelper;
import ctrip.android.http.SOAHTTPUtil;
import ctrip.android.network.tcphttp.CtripAppHttpSotpManager;
import ctrip.business.comm.TaskFailEnum;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CRNHTTPClient extends ReactContextBaseJavaModule {
    /**
     * Static and assigned only by the first constructor call, so all module instances reuse the
     * same client.
     */
    private static CtripHTTPClientV2 httpClient;

    /**
     * Maps a JS-supplied sequenceId to the native request tag; it is filled after a request is
     * sent and emptied by the callbacks and by cancelFetch.
     */
    private HashMap<String, String> mRequestTagMap;

    public CRNHTTPClient(ReactApplicationContext context) {
        super(context);

        if (httpClient == null) {
            httpClient = CtripHTTPClientV2.getInstance();
        }

        mRequestTagMap = new HashMap<>();
    }

    @Override
    public String getName() {
        return "CRNHTTPClient";
    }

    /**
     * Filled from the JS args by ReactNativeJson.convertToPOJO. bodyData is package-private and
     * set by fetch, not by JS, and fetchBySOTP reads it to rebuild the JSON body.
     */
    public static class RNHttpParams {
        public String method = "POST";
        public List<Map<String, String>> extension;
        public Map<String, String> headers;
        public String from;
        public String body;
        /**
         * fetch reads this as seconds when its absolute value is at most 60 and otherwise as
         * milliseconds.
         */
        public int timeout; //超时时间
        public boolean isSOA2 = true;
        public boolean useSOTP = false;
        public boolean disableSOTPProxy; //表示是否不想让当前请求使用sotp
        public boolean disableRetry; //当前请求是否不想进行自动重试
        public boolean enableEncrypt = false; //是否需要加密

        /**
         * Key under which the request tag is stored for cancelFetch. When it is empty, fetch
         * cannot later cancel an HTTP request, while fetchBySOTP generates one.
         */
        public String sequenceId;

        //going to be filled by fetch
        Map<String, Object> bodyData;
    }

    @ReactMethod
    public void fetch(final String api, final ReadableMap args, final Promise promise) {
        LogUtil.e("invoke fetch api:" + api);
        final long startTime = System.currentTimeMillis();

        try {
            RNHttpParams httpParams = ReactNativeJson.convertToPOJO(args, RNHttpParams.class);

            // Examples: 30 becomes 30000, -20 becomes 20000, 500 becomes 15000, 5000 stays 5000,
            // and 0 stays 0 before formatTimeout.
            int timeout = Math.abs(httpParams.timeout);
            if (timeout <= 60) {
                timeout = timeout * 1000;
            } else if (timeout < 1000) {
                timeout = 15000;
            }
            httpParams.timeout = SOAHTTPUtil.formatTimeout(timeout);
            final String url = SOAHTTPUtil.appendFrom(api, httpParams.from);

            Map<String, Object> bodyMap;
            // A string body from JS is sent verbatim with bodyMap null. Any other body is parsed
            // as a JSON object, unparsable or null input becomes an empty map, and a head object
            // is attached under "head".
            if (args.hasKey("body") && args.getType("body") == ReadableType.String) {
                bodyMap = null;
            } else {
                try {
                    bodyMap = JSON.parseObject(httpParams.body, new TypeReference<HashMap<String, Object>>() {
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("error when parse body", e);
                    bodyMap = new HashMap<>();
                }

                if (bodyMap == null) {
                    bodyMap = new HashMap<>();
                }

                // Without isSOA2 the head is an empty object, still added so the key exists in
                // this branch; extension is added to either kind.
                JSONObject head = new JSONObject();

                if (httpParams.isSOA2) {
                    head = SOABodyHeadHelper.buildRequestHeadForFastjson(null);
                }

                if (httpParams.extension != null) {
                    head.put("extension", JSON.toJSON(httpParams.extension));
                }

                bodyMap.put("head", head);
            }

            httpParams.bodyData = bodyMap;

            // A null body becomes empty so the byte count below measures zero rather than failing,
            // and the SOTP path receives a string.
            if (httpParams.body == null) {
                httpParams.body = "";
            }

            //超过16k，只能走老接口
            long bodySize = 0;
            try {
                bodySize = httpParams.body.getBytes().length;
            } catch (Exception e) {
                LogUtil.e("erorr when cacl body size");
            }
            // SOTP is used only if JS did not disable it, the manager accepts the URL, and the
            // body text is at most 16384 bytes. The size measured is that of httpParams.body, not
            // of the head-augmented JSON.
            if (httpParams.disableSOTPProxy == false && CtripAppHttpSotpManager.needHttpToTcp(url) && bodySize <= 16 * 1024) {
                fetchBySOTP(url, httpParams, promise, startTime);
                return;
            }

            String sequenceId = null;
            if (httpParams != null) {
                sequenceId = httpParams.sequenceId;
            }
            final String __sequenceId = sequenceId;

            // On success the response, decrypted when needed, is parsed as UTF-8 JSON and resolved
            // as a map; any exception there rejects with code -1 instead. The sequenceId entry is
            // removed first in either case.
            final CtripHTTPCallbackV2 callback = new CtripHTTPCallbackV2() {
                @Override
                public void onResponse(CtripHttpResponse ctripHttpResponse) throws IOException {


                    Exception e = null;

                    try {
                        if (!StringUtil.emptyOrNull(__sequenceId)) {
                            mRequestTagMap.remove(__sequenceId);
                        }

                        JSONObject jsonResult = null;

                        if (ctripHttpResponse != null
                                && ctripHttpResponse.getResponse() != null
                                && ctripHttpResponse.getResponse().body() != null
                                ) {
                            jsonResult = JSON.parseObject(new String(SOAHTTPUtil.decryptResponseIfNeed(ctripHttpResponse.getResponse()), "utf-8"));
                        }

                        Log.e("CRNHTTPClient", "success:" + url + ", cost:" + (System.currentTimeMillis() - startTime));

                        promise.resolve(ReactNativeJson.convertJsonToMap(jsonResult));
                    } catch (Exception ex) {
                        e = ex;
                    }

                    if (e != null) {
                        promise.reject("-1", "json error!", e);
                        Log.e( "xxxx" , "error exception");
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(CtripHttpFailure ctripHttpFailure) {
                    // Falls back to a generic exception so reject always gets a non-null cause.
                    Exception e;
                    if (ctripHttpFailure.getException() != null) {
                        e = ctripHttpFailure.getException();
                    } else {
                        e = new Exception("CRNHttpClient fetch failed");
                    }

                    promise.reject("-1", "load error!", e);

                    if (!StringUtil.emptyOrNull(__sequenceId)) {
                        mRequestTagMap.remove(__sequenceId);
                    }

                    LogUtil.e("CRNHTTPClient", "http on failed" + url + ", cost:" + (System.currentTimeMillis() - startTime), e);
                }
            };

            String jsonStringBody;
            // The POST body is the raw JS string when bodyMap is null, otherwise the map with its
            // head serialized back to JSON.
            if (bodyMap == null) {
                jsonStringBody = httpParams.body;
            } else {
                jsonStringBody = JSON.toJSONString(bodyMap);
            }

            Map<String, String> headerMap = httpParams.headers;
            if (headerMap == null) {
                headerMap = new HashMap<>();
            }

            String _requestTag;

            // The method check ignores case; every other method, PUT or DELETE included, is sent
            // as a POST.
            if (StringUtil.equalsIgnoreCase(httpParams.method, "get")) {
                Map<String, String> stringStringMap = new HashMap<>();
                // GET sends bodyMap entries as string parameters via toString, with null values
                // becoming "". The added head object is flattened too, and a raw string body means
                // no parameters at all.
                if (bodyMap != null && !bodyMap.isEmpty()) {
                    for (String key : bodyMap.keySet()) {
                        Object value = bodyMap.get(key);
                        stringStringMap.put(key, value == null ? "" : value.toString());
                    }

                }
                _requestTag = httpClient.asyncGetWithTimeout(url, stringStringMap, callback, httpParams.timeout, headerMap, true, true);
            } else {
                _requestTag = httpClient.asyncPostWithTimeout(url, jsonStringBody, callback, httpParams.timeout, headerMap, true, httpParams.enableEncrypt, true);
            }

            // The tag is recorded only after sending, and only for a non-empty sequenceId.
            if (!StringUtil.emptyOrNull(__sequenceId)) {
                mRequestTagMap.put(__sequenceId, _requestTag);
            }

        } catch (Exception e) {
            promise.reject("-1", "android inner error", e);
            e.printStackTrace();
        }
    }

    /**
     * Sends through the SOTP manager. Each request gets a sequenceId, the current millis plus
     * "_SOTP" when JS gave none, so it is always recorded for cancelFetch.
     */
    public void fetchBySOTP(final String url, final RNHttpParams httpParams, final Promise promise, final long startTime) {

        LogUtil.d("invoke fetch api by sotp:" + url);
        try {
            String sequenceId;
            if (TextUtils.isEmpty(httpParams.sequenceId)) {
                sequenceId = System.currentTimeMillis() + "_SOTP";
            } else {
                sequenceId = httpParams.sequenceId;
            }

            httpParams.sequenceId = sequenceId;

            final String __sequenceId = sequenceId;

            CtripAppHttpSotpManager.NetworkRequestCallbackListener requestCallbackListener = new CtripAppHttpSotpManager.NetworkRequestCallbackListener() {
                @Override
                public void onCallBack(boolean isSOTPSuccess, String s, TaskFailEnum taskFailEnum, JSONObject jsonObject, byte[] bytes, Map<String, String> map) {

                    LogUtil.e("CRNHTTPClient", "sotp resonse cost:" + url + "," + (System.currentTimeMillis() - startTime));

                    // On success the payload's "body" field is parsed as JSON and resolved; a
                    // parse error rejects with "json_decode_error".
                    if (isSOTPSuccess) {
                        if (jsonObject != null) {
                            JSONObject resultData = jsonObject;
                            try {
                                resultData = JSON.parseObject(resultData.getString("body"));
                                promise.resolve(ReactNativeJson.convertJsonToMap(resultData));
                            } catch (Exception e2) {
                                e2.printStackTrace();
                                promise.reject("json_decode_error", e2);
                            }
                        }
                    } else {
                        //431 432,用户身份失效
                        if (StringUtil.equals(s, "431") || StringUtil.equals(s, "432")) {
                            Bus.callData(FoundationContextHolder.context, "commonbusiness/sendOpenIdentifyBroadcast");
                        } else if (StringUtil.equals(s, "429") || StringUtil.equals(s, "430")) { //如果失败是因为被快速拉拄住了,拉起快速拉拄界面，不用继续重试
                            Bus.callData(FoundationContextHolder.context, "commonbusiness/sendOpenFastDialogBroadcast");
                        }
                        // Codes 429 to 432 also trigger a broadcast first; every failure rejects.
                        promise.reject("-1", "load error!", new IOException(jsonObject.toString()));
                        LogUtil.e("fetch2 failed:" + url, jsonObject.toString());
                    }

                    // Runs after both success and failure so the map does not keep finished
                    // requests.
                    if (!StringUtil.emptyOrNull(__sequenceId)) {
                        mRequestTagMap.remove(__sequenceId);
                    }
                }
            };

            // JS headers are copied one by one into a JSON object, which stays empty when none are
            // given.
            JSONObject requestHeaderObject = new JSONObject();
            if (httpParams.headers != null && !httpParams.headers.isEmpty()) {
                Set<String> stringStringMap = httpParams.headers.keySet();

                for (String header : stringStringMap) {
                    requestHeaderObject.put(header, httpParams.headers.get(header));
                }
            }

            String bodyString;

            // bodyData, set by fetch, is copied and its "head" is replaced by a freshly built one
            // under the same rules as in fetch. With a raw string body, bodyData is null and the
            // text is sent as is.
            if (httpParams.bodyData != null) {
                JSONObject bodyObject = new JSONObject();

                for (String bodyKey : httpParams.bodyData.keySet()) {
                    bodyObject.put(bodyKey, httpParams.bodyData.get(bodyKey));
                }

                JSONObject head = new JSONObject();

                if (httpParams.isSOA2) {
                    head = SOABodyHeadHelper.buildRequestHeadForFastjson(null);
                }

                if (httpParams.extension != null) {
                    head.put("extension", JSON.toJSON(httpParams.extension));
                }

                bodyObject.put("head", head);

                bodyString = bodyObject.toString();
            } else {
                bodyString = httpParams.body;
            }

            String requestTag = CtripAppHttpSotpManager.sendAppHttpRequestForSOA(url, httpParams.method, requestHeaderObject, bodyString, sequenceId, httpParams.timeout, "crn", true, requestCallbackListener);

            // Stored unconditionally, because sequenceId is never empty here.
            mRequestTagMap.put(sequenceId, requestTag);
        } catch (Exception e) {
            promise.reject("-1", "android inner error", e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void cancelFetch(String api, ReadableMap args) {
        RNHttpParams httpParams = ReactNativeJson.convertToPOJO(args, RNHttpParams.class);

        String sequenceId = null;

        if (httpParams != null) {
            sequenceId = httpParams.sequenceId;
        }

        if (!StringUtil.emptyOrNull(sequenceId)) {
            String requestTag = mRequestTagMap.remove(sequenceId);
            if (!StringUtil.emptyOrNull(requestTag)) {
                httpClient.cancelRequest(requestTag);
                CtripAppHttpSotpManager.cancelRequest(requestTag);
            }
        }
    }
}
