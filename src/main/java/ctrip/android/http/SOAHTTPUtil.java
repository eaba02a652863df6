/*
 * Helpers for SOA gateway HTTP calls. generateUrl makes relative paths absolute from the
 * configured base URL, and appendFrom adds app and gateway query parameters to SOA URLs.
 * logHTTPMetrics gathers request facts into a string map and reports them as a success or failure
 * monitor event, using parseSOACode to take the service code and operation from the path.
 * encryptRequestIfNeed and decryptResponseIfNeed are the two halves of a gzip-plus-encode body
 * transform flagged by the X-Encrypt-Version header. The class also builds shared fastjson configs
 * once, whose org.json handlers throw, and clamps timeouts.
 */
package ctrip.android.http;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;
import com.alibaba.fastjson.serializer.SerializeConfig;

import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.GzipUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SOAHTTPUtil {

    public static final String SOAEncryptHeaderFieldKey = "X-Encrypt-Version";

    /**
     * Null and anything already starting with "http" come back unchanged. Otherwise the text is
     * trimmed, one leading slash is dropped, and the base URL for the SSL flag is prefixed, so "
     * /a/b" becomes base + "a/b". A lone "/" keeps its slash, and an empty string gives just the
     * base.
     */
    public static String generateUrl(String url, boolean isSSLRequest) {
        if (url == null) return url;
        if (!url.startsWith("http")) {
            if (!TextUtils.isEmpty(url)) {
                url = url.trim();
                if (url.startsWith("/") && url.length() > 1) {
                    url = url.substring(1, url.length());
                }
            }
            String baseUrl = HttpConfig.getUrlPolicy().getBaseUrl(isSSLRequest);
            url = baseUrl + url;
        }
        return url;
    }

    public static String appendFrom(String url, String from) {
        if (url == null) return url;
        try {
            // Non-SOA URLs are never tagged. A URL that already carries __gw_platform from an
            // earlier call comes back as is, so repeated calls do not append the parameters twice.
            if (!isSOAUrl(url) || url.contains("__gw_platform")) {
                return url;
            }
            Uri uri = Uri.parse(url);
            Uri.Builder builder = uri.buildUpon();
            builder.appendQueryParameter("__gw_appid", AppInfoConfig.getAppId());
            builder.appendQueryParameter("__gw_ver", AppInfoConfig.getAppInnerVersionCode());
            builder.appendQueryParameter("__gw_os", "Android");
            builder.appendQueryParameter("__gw_platform", "APP");

            // __gw_from is only added when from has text.
            if (!TextUtils.isEmpty(from)) {
                builder.appendQueryParameter("__gw_from", URLEncoder.encode(from));
            }
            uri = builder.build();
            return uri.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * A reqLength or resLength of -1 is left out of the metric. startTime is in epoch milliseconds
     * and the reported duration is in seconds, so 1500 ms elapsed gives 1.5. An empty errorMsg
     * selects the success event and any text selects the failure event.
     */
    public static void logHTTPMetrics(String url, String method, Map<String, String> headers, String statusCode,
                                            long resLength, long reqLength,
                                            String errorMsg, Map<String, String> info, String from, long startTime, boolean isSOTPExecued) {
        if (url == null) return;
        Map<String, String> requestMetric = new HashMap<>();
        try {
            Uri uri = Uri.parse(url);
            // For this one host only the path is recorded, which keeps query strings out of the
            // metric. Every other host, or a parse failure, records the full URL.
            if ("m.ctrip.com".equals(uri.getHost())) {
                String path = uri.getPath();
                if (!TextUtils.isEmpty(path) && path.contains("?")) {
                    path = path.substring(0, path.indexOf("?"));
                }
                requestMetric.put("requestUrl", path);
            } else {
                requestMetric.put("requestUrl", url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            requestMetric.put("requestUrl", url);
        }
        requestMetric.put("method", method);
        if (!TextUtils.isEmpty(statusCode)) {
            requestMetric.put("statusCode", statusCode);
        } else {
            requestMetric.put("statusCode", "Unknown");
        }
        if (reqLength != -1) {
            requestMetric.put("reqLength", String.valueOf(reqLength));
        }
        if (resLength != -1) {
            requestMetric.put("respLength", String.valueOf(resLength));
        }
        if (headers != null) {
            String traceId = headers.get("CLOGGING_TRACE_ID");
            String rootMessageId = headers.get("RootMessageId");
            String gateWayTime = headers.get("x-service-call");
            if (traceId != null) {
                requestMetric.put("CLOGGING_TRACE_ID", traceId);
            }

            if (rootMessageId != null) {
                requestMetric.put("RootMessageId", rootMessageId);
            }

            if (gateWayTime != null) {
                requestMetric.put("gatewayTime", gateWayTime);
            }

            // isSOA is set only when at least one of the three headers is non-empty. Empty values
            // are still copied above but do not mark the request as SOA.
            if ((!StringUtil.emptyOrNull(traceId)) || (!StringUtil.emptyOrNull(rootMessageId)) || (!StringUtil.emptyOrNull(gateWayTime))) {
                requestMetric.put("isSOA", "true");
            }
        }

        if (!TextUtils.isEmpty(errorMsg)) {
            // A "reason;code" message is split into two keys, so "timeout;-1" gives errorReason
            // "timeout" and errorCode "-1", and text after a second ';' is dropped. "a;" splits
            // into one element, so the whole string becomes errorReason.
            if (errorMsg.contains(";") && errorMsg.split(";").length > 1) {
                requestMetric.put("errorReason", errorMsg.split(";")[0]);
                requestMetric.put("errorCode", errorMsg.split(";")[1]);
            } else {
                requestMetric.put("errorReason", errorMsg);
            }
        }

        if (!TextUtils.isEmpty(from)) {
            requestMetric.put("log_from", from);
        }
        requestMetric.put("useSotp", isSOTPExecued ? "1" : "0");
        requestMetric.put("isAppOnForeground", DeviceUtil.isAppOnForeground() ? "1" : "0");

        // Non-SOA URLs still get empty serviceCode and operation keys, so every event carries both
        // fields.
        Pair<String, String> soaPair = parseSOACode(url);
        if (soaPair != null) {
            requestMetric.put("serviceCode", soaPair.first);
            requestMetric.put("operation", soaPair.second);
        } else {
            requestMetric.put("serviceCode", "");
            requestMetric.put("operation", "");
        }

        double timeInSeconds = (System.currentTimeMillis() - startTime) / 1000.0f;
        // info is merged last, so its entries replace any key computed above.
        if (info != null) {
            requestMetric.putAll(info);
        }
        if (!TextUtils.isEmpty(errorMsg)) {
            LogUtil.logMonitor("o_http_fail", timeInSeconds, requestMetric);
            if (LogUtil.xlgEnabled()) {
                LogUtil.d("HTTPRequest->error:" + errorMsg + " url:" + url);
            }
        } else {
            LogUtil.logMonitor("o_http_success", timeInSeconds, requestMetric);
            if (LogUtil.xlgEnabled()) {
                LogUtil.d("HTTPRequest->success  url:" + url);
            }
        }
    }

    /**
     * Segment 2 of a /restapi/soa2/... path is the service code, and the operation comes from one
     * of three layouts. /restapi/soa2/12345/json/getList gives ("12345","getList").
     * /restapi/soa2/12345/getList.json gives the same pair. Any other layout takes the URL text
     * after "12345/" up to '?'. Too few segments throw inside the try and are logged. Those cases,
     * non-SOA paths and empty parts all return null.
     */
    public static Pair<String, String> parseSOACode(String urlString) {
        try {
            Uri uri = Uri.parse(urlString);
            if (uri.getPath().startsWith("/restapi/soa2")) {
                List<String> segs = uri.getPathSegments();
                String serviceCode = segs.get(2);
                String operation;
                if (segs.get(3).equals("json")) {
                    operation = segs.get(4);
                } else if (segs.get(3).contains(".json")) {
                    operation = segs.get(3).replace(".json", "");
                } else {
                    operation = urlString.substring(urlString.indexOf(serviceCode) + serviceCode.length() + 1, urlString.length());
                    if (!TextUtils.isEmpty(operation) && operation.contains("?")) {
                        operation = operation.substring(0, operation.indexOf("?"));
                    }
                }
                if (!TextUtils.isEmpty(serviceCode) && !TextUtils.isEmpty(operation)) {
                    return new Pair<>(serviceCode, operation);
                }
            }
        } catch (Exception e) {
            LogUtil.e("error when parse soa code", e.getMessage(), e);
        }

        return null;

    }

    /**
     * The header is written before any work, so it is set whatever data comes back. Non-null data
     * is gzipped and then encoded. If encoding yields zero bytes, the original uncompressed data
     * is returned and requestBody is logged in a failure event. Null data returns null.
     */
    public static byte[] encryptRequestIfNeed(Map<String, String> headers, byte[] data, String requestBody) throws IOException {
        if (headers == null) {
            // Headers are required because the encryption flag is carried in them.
            throw new RuntimeException("encryptRequest need http headers!");
        }
        headers.put(SOAEncryptHeaderFieldKey, "1");
        if (data != null) {
            byte[] compressed = GzipUtil.compress(null,data);
            byte[] encrypted = EncodeUtil.Encode(compressed);
            if (encrypted.length > 0) {
                data = encrypted;
            } else {
                Map<String, String> metric = new HashMap<>();
                metric.put("request", requestBody);
                LogUtil.logMonitor("o_fail_soa_req_encrypt", 1, metric);
            }
        }
        return data;
    }

    /**
     * The body is read in full here, so callers must use the returned bytes. Only a header value
     * of exactly "1" triggers decoding and then gunzipping, which is the reverse of the order in
     * encryptRequestIfNeed. A missing header defaults to "" and leaves the bytes unchanged.
     */
    public static byte[] decryptResponseIfNeed(Response response) throws IOException {
        byte[] bodyBytes = response.body().bytes();
        String encryptHeader = response.header(SOAEncryptHeaderFieldKey, "");
        if (bodyBytes != null && "1".equals(encryptHeader)) {
            byte[] decrypted = EncodeUtil.Decode(bodyBytes);
            bodyBytes = GzipUtil.uncompress(decrypted);
        }
        return bodyBytes;
    }

    /**
     * Hands the response text to the configured anti-bot policy, and does nothing when none is
     * set.
     */
    public static void anitBot(String responseBytes) {
        if (HttpConfig.getAntiBotPolicy() != null) {
            HttpConfig.getAntiBotPolicy().antiBot(responseBytes);
        }
    }

    /**
     * This is a plain substring test, so the marker counts anywhere in the URL, the query
     * included.
     */
    public static boolean isSOAUrl(String url) {
        return url != null && url.contains("restapi/soa2");
    }
     /**
      * Built on the first getHTTPParserConfig call and reused after that.
      */
     static ParserConfig parserConfig ;
     /**
      * Deserializers registered for org.json JSONObject and JSONArray always throw
      * OrgJsonException, so parsing into those types fails instead of producing a value.
      */
     public static ParserConfig getHTTPParserConfig() {
        if (parserConfig == null) {
            parserConfig = new ParserConfig();
            parserConfig.putDeserializer(JSONObject.class, new AndroidJsonObjectDeserializer());
            parserConfig.putDeserializer(JSONArray.class, new AndroidJsonArrayDeserializer());
        }
        return parserConfig;
    }

    static SerializeConfig serializeConfig;
    /**
     * On the writing side, any org.json JSONObject or JSONArray met during serialization aborts
     * with OrgJsonException.
     */
    public static SerializeConfig getHTTPSeralizeConfig() {
        if (serializeConfig == null) {
            serializeConfig = new SerializeConfig();
            serializeConfig.put(JSONObject.class, new AndroidJsonObjectSerializer());
            serializeConfig.put(JSONArray.class, new AndroidJsonArraySerializer());
        }
        return serializeConfig;
    }

    public static class AndroidJsonObjectSerializer implements ObjectSerializer {

        @Override
        public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType) throws IOException {
            throw new OrgJsonException("write org JSONObject error");
        }
    }

    public static class AndroidJsonArraySerializer implements ObjectSerializer {

        @Override
        public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType) throws IOException {
            throw new OrgJsonException("write org json array error");
        }
    }

    public static class AndroidJsonObjectDeserializer implements ObjectDeserializer {

        @Override
        public JSONObject deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
            throw new OrgJsonException("parse org JSONObject error");
        }

        public int getFastMatchToken() {
            return 0;
        }
    }

    public static class AndroidJsonArrayDeserializer implements ObjectDeserializer {

        @Override
        public JSONArray deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
            throw new OrgJsonException("parse org json array error");
        }

        public int getFastMatchToken() {
            return 0;
        }
    }

    /**
     * Unchecked, so it can be thrown from deserialze, which declares no checked exceptions.
     */
    public static class OrgJsonException extends RuntimeException {

        public OrgJsonException(String message) {
            super(message);
        }
    }
    /**
     * Timeouts in milliseconds outside 5000..120000 inclusive fall back to 15000, so 3000 becomes
     * 15000 and 60000 stays as it is.
     */
    public static int formatTimeout(int originTimeout) {
        if (originTimeout < 5 * 1000 || originTimeout > 120 * 1000) {
            return 15 * 1000;
        }
        return originTimeout;
    }
}
