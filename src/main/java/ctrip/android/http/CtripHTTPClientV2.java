/*
 * Sends asynchronous GET and POST requests, and blocking POSTs, through one shared OkHttp client,
 * and gives each asynchronous caller exactly one outcome. For each asynchronous request,
 * wrapCallbackWithTimeout registers a RequestSaveBean in the static requestsHashMap before the
 * call is enqueued. The client's interceptor then finds that bean and arms a delayed timeout
 * message on the shared thread's looper. Whichever comes first, the OkHttp result or the OkHandler
 * timeout, claims the callback and reports on a background thread, together with metrics and the
 * optional observer and anti-bot hooks. Tags built from path and time let cancelRequest find calls
 * later, and static setters change how later requests are built.
 */
package ctrip.android.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.httpv2.CTHTTPException;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CtripHTTPClientV2 {
    /**
     * Bounds for per-request timeouts. formatTimeout replaces any value outside
     * kMinTimeout..kMaxTimeout with kDefaultTimeout. kMaxTimeout is also the OkHttp connect, read
     * and write timeout, so the handler-based timer normally ends a slow call rather than OkHttp.
     */
    public static final int kMinTimeout = 5000;            //5s
    public static final int kDefaultTimeout = 15000;       //15s
    public static final int kMaxTimeout = 120000;          //120s

    /**
     * Status codes that onResponse hands to the anti-bot policy as a decimal string, before the
     * normal failure handling runs.
     */
    public static final int RESPONSE_CODE_430 = 430;
    public static final int RESPONSE_CODE_431 = 431;
    public static final int RESPONSE_CODE_432 = 432;
    public static final int RESPONSE_CODE_429 = 429;

    /**
     * 用于回调网络监控接口
     */
    public interface HttpResponseObserver {
        /**
         * Called for transport failures, timeouts and non-2xx responses, on whichever thread runs
         * the wrapped callback; exceptions thrown here are caught and only logged.
         */
        void onFailed(String url, Exception e);

        /**
         * Called only for 2xx responses, after the caller's callback has been scheduled.
         */
        void onSuccess(String url);
    }

    /**
     * Static hook shared by every request; a value set later applies to any callback that runs
     * afterwards, including callbacks of calls already in flight.
     */
    private static HttpResponseObserver httpResponseObserver;
    public static void setHttpResponseObserver(HttpResponseObserver httpResponseObserver) {
        CtripHTTPClientV2.httpResponseObserver = httpResponseObserver;
    }

    /**
     * When true, GET requests and the eight-argument JSON POST copy the WebView CookieManager
     * cookie for the url into a cookie header.
     */
    private static boolean autoSetCookie = false;
    public static void setAutoSetCookie(boolean autoSet){
        autoSetCookie = autoSet;
    }

    /**
     * When non-empty, asyncGetWithTimeout replaces any User-Agent header with this value; none of
     * the POST builders read it.
     */
    private static String defaultUserAgent = null;
    public static void setDefaultUserAgent(String ua){
        defaultUserAgent = ua;
    }

    /**
     * 反爬策略回调
     */
    public interface CtripHttpAntiBotPolicy {
        void antiBot(String code);
    }
    /**
     * Receives the status string for 429, 430, 431 and 432 responses; when null, those codes are
     * handled like any other error.
     */
    static CtripHttpAntiBotPolicy ctripHttpAntiBotPolicy;
    public static void setCtripHttpAntiBotPolicy(CtripHttpAntiBotPolicy ctripHttpAntiBotPolicy) {
        CtripHTTPClientV2.ctripHttpAntiBotPolicy = ctripHttpAntiBotPolicy;
    }

    @NonNull
    private static final MediaType MediaType_JSON
            = MediaType.parse("application/json;charset=utf-8");

    /**
     * One thread for the whole process whose looper runs every OkHandler; the constructor starts
     * it only while it is still NEW.
     */
    private static final CtripHTTPThread sharedThread
            = new CtripHTTPThread("CtripHTTPClient");

    private static CtripHTTPClientV2 instance;

    /**
     * Maps each enqueued Request to its timeout state. wrapCallbackWithTimeout adds the entry, the
     * interceptor reads it when the call starts, and the callbacks remove it. These steps run on
     * different threads, so each access takes the class lock.
     */
    private static HashMap<Request, RequestSaveBean> requestsHashMap = new HashMap<>();

    /**
     * only http client constructor sets global configuration
     */
    private CtripHTTPClientV2() {
        // OkHttp's own timeouts are set to the maximum so that the per-request timer armed in the
        // interceptor sets the effective limit.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(kMaxTimeout, TimeUnit.MILLISECONDS);
        builder.readTimeout(kMaxTimeout, TimeUnit.MILLISECONDS);
        builder.writeTimeout(kMaxTimeout, TimeUnit.MILLISECONDS);

        // Keeps up to five idle connections, each for 60 seconds.
        builder.connectionPool(new ConnectionPool(5, 60000, TimeUnit.MILLISECONDS));
        builder.addInterceptor(new Interceptor() {
            // As an application interceptor, chain.request() here is the same Request object that
            // was stored in requestsHashMap. The timer starts here, when the call leaves the
            // dispatcher queue, not at enqueue. Time spent waiting behind other calls therefore
            // does not count against the timeout, and metrics measure from this point.
            @Override
            public Response intercept(Chain chain) throws IOException {
                RequestSaveBean bean;
                synchronized (CtripHTTPClientV2.class) {
                    bean = requestsHashMap.get(chain.request());
                }
                // A request that was never registered, such as one from syncPostWithTimeout, runs
                // with no timer.
                if (bean != null) {
                    bean.startTime = System.currentTimeMillis();
                    // Posts bean.message, whose obj is the wrapped callback, to OkHandler after
                    // bean.time milliseconds unless a callback removes it first.
                    bean.mOkHandler.sendMessageDelayed(bean.message, bean.time);
                }

                try {
                    return chain.proceed(chain.request());
                } catch (IOException e) {
                    throw e;
                }catch (Exception e){
                    e.printStackTrace();
                    throw new IOException("Other Exception:"+e.getMessage());
                }
            }
        });

        //debug模式下使用自定义Trust Manager
        if(debugMode) {
            LogUtil.e("canShowLog"+" https custom trust open");
            try {
                SSLContext sc = SSLContext.getInstance("TLS");
                // Installs mTrustManager. If setup throws, the builder keeps its default socket
                // factory.
                sc.init(null, new TrustManager[]{mTrustManager}, null);
                builder.sslSocketFactory(sc.getSocketFactory());
            } catch (Exception e) {

            }
        }

        okClient = builder.build();
        // sharedThread is static, and this state check keeps it from being started twice.
        if (CtripHTTPClientV2.this.sharedThread.getState() == Thread.State.NEW) {
            try {
                CtripHTTPClientV2.this.sharedThread.start();
            } catch (IllegalThreadStateException e) {
                e.printStackTrace();
            }
        }
    }

    //构建校验证书有效期及系统信任链的Trust Manager
    X509TrustManager mTrustManager = new X509TrustManager() {
        // Client chains are checked only by the platform trust manager.
        @Override
        public void checkClientTrusted(java.security.cert.X509Certificate[] x509Certificates, String s) throws java.security.cert.CertificateException {
            platformTrustManager().checkClientTrusted(x509Certificates, s);
        }

        // Checks that the first certificate, the server's own, is within its validity period, then
        // runs the platform check on the whole chain. Any failure, including an empty array,
        // becomes one generic CertificateException.
        @Override
        public void checkServerTrusted(java.security.cert.X509Certificate[] x509Certificates, String s) throws java.security.cert.CertificateException {
            try {
                x509Certificates[0].checkValidity();
                platformTrustManager().checkServerTrusted(x509Certificates, s);
            } catch (Exception e) {
                LogUtil.e("checkServerTrusted", "-------Certificate not valid or trusted----="+e.getMessage());
                throw new CertificateException("Certificate not valid or trusted.");
            }
        }

        // Falls back to an empty issuer list when no platform trust manager can be built.
        @Override
        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
            try {
                return platformTrustManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                return new X509Certificate[]{};
            }
        }
    };

    /**
     * Builds the default TrustManagerFactory with a null KeyStore, which loads the system trust
     * store, and returns its first X509TrustManager. A new factory is built on every call.
     */
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No X509TrustManager available");
    }
    /**
     * Get a http client singleton instance.
     *
     * @return the singleton instance of the http client.
     */
    public static synchronized CtripHTTPClientV2 getInstance() {
        // Synchronized lazy creation gives all callers one client, one connection pool and one
        // interceptor.
        if (instance == null) {
            instance = new CtripHTTPClientV2();
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okClient;
    }

    /**
     * Assigned once in the constructor and used by every request method.
     */
    private OkHttpClient okClient;

    /**
     * @param tag 请求的标识
     * @Description 取消此tag对应的请求
     */
    public void cancelRequest(final String tag) {
        // Empty tags are ignored. The scan over the dispatcher runs on a background thread, so the
        // caller does not wait for it.
        if (!TextUtils.isEmpty(tag) && okClient != null) {

            ThreadUtils.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    cancelCallsWithTag(tag);
                }
            });
        }

    }

    /**
     * Cancels every queued and running call whose request tag equals tag. A cancelled call's
     * wrapped callback sees isCanceled and reports nothing to the caller, unless the timeout
     * already claimed it. Two requests to the same path in the same millisecond share a tag, so
     * both are cancelled.
     */
    private void cancelCallsWithTag(Object tag) {
        if (tag == null) {
            return;
        }
        if (okClient == null) {
            return;
        }

        synchronized (okClient.dispatcher().getClass()) {
            for (Call call : okClient.dispatcher().queuedCalls()) {
                Object call_tag = call.request().tag();
                if (tag.equals(call_tag)) {
                    call.cancel();
                }
            }

            for (Call call : okClient.dispatcher().runningCalls()) {
                Object call_tag = call.request().tag();
                if (tag.equals(call_tag)) {
                    call.cancel();
                }
            }
        }
    }

    public String asyncGetWithTimeout(@NonNull String url,
                                      @Nullable Map<String, String> params, CtripHTTPCallbackV2 responseCallback,
                                      int timeout) {

        return asyncGetWithTimeout(url, params, responseCallback, timeout, null);
    }

    /*
    增加GET请求头参数
     */
    public String asyncGetWithTimeout(@NonNull String url,
                                      @Nullable Map<String, String> params,
                                      CtripHTTPCallbackV2 responseCallback,
                                      int timeout,
                                      @Nullable Map<String, String> headerParams) {
        // This overload passes isFromCRN=true and needMetrics=false. Plain timeout GETs are
        // therefore tagged as CRN and log metrics only for non-2xx responses.
        return asyncGetWithTimeout(url,params,responseCallback,timeout,headerParams,true,false);
    }

    /**
     * Returns the tag before the request runs; the caller keeps it to pass to cancelRequest.
     */
    public String asyncGetWithTimeout(@NonNull String url,
                                      @Nullable Map<String, String> params,
                                      CtripHTTPCallbackV2 responseCallback,
                                      int timeout,
                                      @Nullable Map<String, String> headerParams,
                                      boolean isFromCRN,
                                      boolean needMetrics) {
        // filterUrl may switch the scheme to https before the query is appended.
        Uri.Builder uriBuilder = Uri.parse(filterUrl(url)).buildUpon();
        // append parameters to build final url
        if (params != null) {
            Set<Map.Entry<String, String>> entrySet = params.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                final String paramKey = entry.getKey();
                final String paramValue = entry.getValue();
                uriBuilder.appendQueryParameter(paramKey, paramValue);
            }
        }
        String finalUrl = uriBuilder.build().toString();
        // The tag comes from the final url, so its path reflects filterUrl but ignores the query.
        String tag = getRequestTagByURL(finalUrl);

        Request.Builder requestBuilder = new Request.Builder()
                .url(finalUrl)
                .get()
                .tag(tag);
        if (headerParams != null) {
            Iterator<String> keys = headerParams.keySet().iterator();

            while (keys.hasNext()) {
                String key = keys.next();
                String value = headerParams.get(key);
                requestBuilder.header(key, value);
            }
        }

        // The cookie is looked up with the url as passed in, before filterUrl and query
        // parameters. It replaces any cookie header from headerParams, since header() replaces by
        // name.
        if(autoSetCookie && android.webkit.CookieManager.getInstance().getCookie(url)!=null){
            requestBuilder.header("cookie", android.webkit.CookieManager.getInstance().getCookie(url));
        }

        if(!TextUtils.isEmpty(defaultUserAgent)){
            // Removing first makes defaultUserAgent win over a User-Agent supplied in
            // headerParams.
            requestBuilder.removeHeader("User-Agent").addHeader("User-Agent",defaultUserAgent);
        }

        LogUtil.d("url=" + url);
        Request request = requestBuilder.build();

        Call call = okClient.newCall(request);

        // wrapCallbackWithTimeout is evaluated before enqueue, so the bean is already in
        // requestsHashMap when the interceptor looks for it.
        call.enqueue(wrapCallbackWithTimeout(call, request, responseCallback,
                timeout,isFromCRN,needMetrics));

        return tag;
    }

    public String asyncGet(@NonNull String url,
                           @Nullable Map<String, Object> params,
                           CtripHTTPCallbackV2 responseCallback) {
        return asyncGet(url, params, responseCallback, kDefaultTimeout);
    }

    public String asyncGet(@NonNull String url,
                           @Nullable Map<String, Object> params,
                           CtripHTTPCallbackV2 responseCallback,
                           int timeout) {

        return asyncGet(url, params, responseCallback, timeout, null);
    }

    public String asyncGet(@NonNull String url,
                           @Nullable Map<String, Object> params,
                           CtripHTTPCallbackV2 responseCallback,
                           int timeout,
                           @Nullable Map<String, String> headerParams) {

        // The last two arguments bind to needMetrics=false and isFromCRN=true in the overload
        // below, which passes them on as isFromCRN and needMetrics.
        return asyncGet(url,params,responseCallback,timeout,headerParams,false,true);
    }


    public String asyncGet(@NonNull String url,
                           @Nullable Map<String, Object> params,
                           CtripHTTPCallbackV2 responseCallback,
                           int timeout,
                           @Nullable Map<String, String> headerParams,
                           boolean needMetrics,
                           boolean isFromCRN
    ) {
        // Converts every value with toString and maps null to an empty string, so {page: 2, q:
        // null} becomes {page: "2", q: ""}. A null or empty map adds no query parameters.
        final Map<String, String> paramsConverted = new HashMap<>();
        if (params != null && !params.isEmpty()) {

            Set<String> keys = params.keySet();
            for (String key : keys) {
                Object value = params.get(key);
                paramsConverted.put(key, value == null ? "" : value.toString());
            }
        }

        return asyncGetWithTimeout(url, paramsConverted, responseCallback,
                timeout, headerParams, isFromCRN, needMetrics);
    }


     /**
      * Posts content[offSet, offSet+byteLength) with the given media type. RequestBody.create
      * throws if that range falls outside the array.
      */
     public String asyncPostWithMediaContent(@NonNull String url,
                                    @Nullable MediaType mediaType,
                                    byte[] content,
                                    int offSet,
                                    int byteLength,
                                    HashMap<String,String> headerParams,
                                    @NonNull CtripHTTPCallbackV2 responseCallback,
                                    int timeout) {

        RequestBody requestBody = RequestBody.create(mediaType, content,
                offSet, byteLength);
        String filterUrl = filterUrl(url);
        String tag = getRequestTagByURL(filterUrl);
        Request request = new Request.Builder()
                .url(filterUrl)
                .tag(tag)
                .post(requestBody)
                .build();

        if (headerParams != null) {
             Set<String> set = headerParams.keySet();
             for (String item : set) {
                    // Request is immutable, so each header rebuilds it. The final rebuilt object
                    // is the one given to newCall and to wrapCallbackWithTimeout, which keeps the
                    // map key and the call's request the same.
                    request = request.newBuilder().header(item, headerParams.get(item)).build();
             }
        }

        Call call = okClient.newCall(request);
        // Media and form posts always use isFromCRN=false and needMetrics=true.
        call.enqueue(wrapCallbackWithTimeout(call, request, responseCallback,
                timeout,false,true));

        return tag;
    }

    public String asyncPostWithTimeout(@NonNull String url,
                                       @Nullable String content,
                                       @NonNull CtripHTTPCallbackV2 responseCallback,
                                       int timeout) {

        return asyncPostWithTimeout(url, content, responseCallback, timeout, null);
    }

    public String asyncPostWithTimeout(@NonNull String url,
                                       @Nullable HashMap<String, String> map,
                                       @NonNull CtripHTTPCallbackV2 responseCallback,
                                       int timeout) {
        FormBody.Builder bodyBuilder = new FormBody.Builder();

        // A null map sends an empty form; FormBody.Builder form-encodes each key and value.
        if (map != null) {
            Set<Map.Entry<String,String>> set = map.entrySet();
            for (Map.Entry<String,String> entry : set) {
                bodyBuilder.add(entry.getKey(), entry.getValue());
            }
        }

        FormBody formBody  = bodyBuilder.build();
        String filterUrl = filterUrl(url);
        String tag = getRequestTagByURL(filterUrl);
        Request request = new Request.Builder()
                .url(filterUrl)
                .tag(tag)
                .post(formBody)
                .build();

        Call call = okClient.newCall(request);

        call.enqueue(wrapCallbackWithTimeout(call, request, responseCallback,
                timeout,false,true));

        return tag;
    }

    /*
    增加POST请求头参数
    content-type 为 application/json
     */
    public String asyncPostWithTimeout(@NonNull String url,
                                       @Nullable String content,
                                       @NonNull CtripHTTPCallbackV2 responseCallback,
                                       int timeout,
                                       @Nullable Map<String, String> headerParams) {

        // Defaults to no encryption, with metrics on.
        return asyncPostWithTimeout(url,content,responseCallback,timeout,headerParams,false);
    }

    /**
     *
     * @param isFromCRN 是否crn请求
     */
    public String asyncPostWithTimeout(@NonNull String url,
                                       @Nullable String content,
                                       @NonNull CtripHTTPCallbackV2 responseCallback,
                                       int timeout,
                                       @Nullable Map<String, String> headerParams,
                                       boolean isFromCRN
    ) {
        return asyncPostWithTimeout(url,content,responseCallback,timeout,headerParams,isFromCRN,false,true);
    }


    /*
    增加POST请求头参数
    content-type 为 application/json
     */
    public String asyncPostWithTimeout(@NonNull String url,
                                       @Nullable String content,
                                       @NonNull CtripHTTPCallbackV2 responseCallback,
                                       int timeout,
                                       @Nullable Map<String, String> headerParams,
                                       boolean isFromCRN,
                                       boolean needEncrypt,
                                       boolean needMetrics) {
        // Unlike the other builders, this one uses url as given, without filterUrl, for the tag,
        // the request and the cookie lookup.
        String tag = getRequestTagByURL(url);

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .tag(tag);

        RequestBody requestBody = null;
        try {
            // A null content is sent as an empty body.
            byte[] contentByte = content == null ? new byte[0] : content.getBytes("UTF-8");

            if(needEncrypt){
                //内容加密
                contentByte = SOAHTTPUtil.encryptRequestIfNeed(headerParams,contentByte,url);
            }

            // JSON is the default media type; a Content-Type entry in headerParams replaces it
            // below.
            requestBody = RequestBody.create(MediaType_JSON, contentByte);
            if (headerParams != null) {
                Iterator<String> keys = headerParams.keySet().iterator();

                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = headerParams.get(key);

                    //处理外部设置的header content-type优先外部设置
                    if(TextUtils.equals("Content-Type",key)){
                        // Only the exact-case key Content-Type rebuilds the body with the caller's
                        // media type, keeping body and header consistent. Other spellings only set
                        // the header.
                        requestBody = RequestBody.create(MediaType.parse(headerParams.get(key)), contentByte);
                    }

                    requestBuilder.header(key, value);
                }
            }
        } catch (Exception e) {
            // Any exception while encoding, encrypting or building the body is only printed, and
            // the request is still sent.
            e.printStackTrace();
        }
        // If the body was never built, for example because encryption threw before create ran, an
        // empty JSON body is sent.
        if (requestBody == null) {
            requestBody = RequestBody.create(MediaType_JSON, new byte[0]);
        }
        if(autoSetCookie && android.webkit.CookieManager.getInstance().getCookie(url)!=null){
            requestBuilder.header("cookie", android.webkit.CookieManager.getInstance().getCookie(url));
        }

        LogUtil.d("url=" + url);
        Request request = requestBuilder.post(requestBody).build();

        Call call = okClient.newCall(request);

        call.enqueue(wrapCallbackWithTimeout(call, request, responseCallback,
                                            timeout,isFromCRN,needMetrics));

        return tag;
    }


    public String asyncPost(@NonNull String url,
                            @Nullable String content,
                            @NonNull CtripHTTPCallbackV2 responseCallback) {
        return asyncPostWithTimeout(url, content, responseCallback, kDefaultTimeout);
    }

    public String asyncPost(@NonNull String url,
                            @NonNull Map<String, Object> params,
                            @NonNull CtripHTTPCallbackV2 responseCallback,
                            int timeout) {
        // JsonUtils serialises the map into the JSON string that the content overloads send.
        String content = JsonUtils.toJson(params);
        return asyncPostWithTimeout(url, content, responseCallback, timeout);
    }

    public String asyncPost(@NonNull String url,
                            @NonNull Map<String, Object> params,
                            @NonNull CtripHTTPCallbackV2 responseCallback,
                            int timeout,
                            @Nullable Map<String, String> headerParams
    ) {
        String content = JsonUtils.toJson(params);
        return asyncPostWithTimeout(url, content, responseCallback, timeout, headerParams);
    }

    public String asyncPost(@NonNull String url,
                            @Nullable String content,
                            @NonNull CtripHTTPCallbackV2 responseCallback,
                            int timeout,
                            @Nullable Map<String, String> headerParams,
                            boolean isFromCRN
    ) {
        return asyncPostWithTimeout(url, content, responseCallback, timeout, headerParams,isFromCRN);
    }


    public String asyncPost(@NonNull String url,
                            @Nullable String content,
                            @NonNull CtripHTTPCallbackV2 responseCallback,
                            int timeout,
                            @Nullable Map<String, String> headerParams,
                            boolean isFromCRN,
                            boolean needEncrypt
    ) {
        return asyncPostWithTimeout(url, content, responseCallback, timeout, headerParams,isFromCRN,needEncrypt,true);
    }

    public String asyncPost(@NonNull String url,
                            @Nullable String content,
                            @NonNull CtripHTTPCallbackV2 responseCallback,
                            int timeout,
                            @Nullable Map<String, String> headerParams,
                            boolean isFromCRN,
                            boolean needEncrypt,
                            boolean needMetrics
    ) {
        return asyncPostWithTimeout(url, content, responseCallback, timeout, headerParams,isFromCRN,needEncrypt,needMetrics);
    }


    /**
     * Blocks the calling thread until the call completes. Returns null on IOException; otherwise
     * the caller receives the Response and must close it.
     */
    public Response syncPostWithTimeout(@NonNull String url,
                                        @Nullable String content,
                                        int timeout) {
        RequestBody requestBody = RequestBody.create(MediaType_JSON,
                content == null ? "" : content);
        String filterUrl = filterUrl(url);
        Request request = new Request.Builder()
                .url(filterUrl)
                .post(requestBody)
                .build();

        // newBuilder shares okClient's pool and interceptor and changes only the connect timeout.
        // The interceptor finds no bean for this request, so no handler timer runs.
        OkHttpClient client = okClient.newBuilder().connectTimeout(timeout, TimeUnit.MILLISECONDS).build();

        try {
            return client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public Response syncPost(@NonNull String url,
                             @Nullable String content) {
        return syncPostWithTimeout(url, content, kDefaultTimeout);
    }

    /**
     * Builds the callback for one asynchronous call and registers its timeout state. Returns null,
     * registering nothing, if either call or request is null.
     */
    private CallbackWithTimeout wrapCallbackWithTimeout(final Call inCall,
                                                        final Request inRequest,
                                                        final CtripHTTPCallbackV2 responseCallback,
                                                        final int timeout,
                                                        final boolean isFromCRN,
                                                        final boolean needMetrics
    ) {
        if (inCall == null || inRequest == null) {
            return null;
        }
        //Start Request
        final long startTime = System.currentTimeMillis();
        // Each request gets its own OkHandler on the shared looper; its call field is what the
        // timeout cancels.
        final OkHandler handler = new OkHandler(CtripHTTPClientV2.this.sharedThread.getLooper());
        handler.request = inRequest;
        handler.call = inCall;
        // The message's what of 0, with obj set to the callback below, lets removeMessages(0,
        // this) remove only this request's timer.
        final Message message = Message.obtain();
        message.what = 0;
        CallbackWithTimeout checkTimeOutCallBack = new CallbackWithTimeout() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                // Stops the pending timer for this callback. When this onFailure came from the
                // timer itself, that message is already being handled.
                handler.removeMessages(0, this);
                RequestSaveBean requestSaveBean;
                synchronized (CtripHTTPClientV2.class){
                    // The entry is removed even for cancelled calls, so finished requests do not
                    // stay in requestsHashMap.
                    requestSaveBean = requestsHashMap.remove(call.request());
                }
                // A timeout calls this method while the call is not yet cancelled, so the timeout
                // is reported. OkHandler then cancels the call, and OkHttp's own later onFailure
                // stops here. A call cancelled through cancelRequest also stops here, and the
                // caller hears nothing.
                if(call.isCanceled()){
                    return;
                }
                try {
                    if(CtripHTTPClientV2.httpResponseObserver != null) {
                        CtripHTTPClientV2.httpResponseObserver.onFailed(call.request().url().toString(), e);
                    }
                } catch (Exception exception) {
                    LogUtil.e("error when do http failed callbacl");
                }

                // This flag lets the caller see exactly one outcome. The first path to claim it
                // under the lock delivers. Any later onFailure or onResponse for the same call is
                // then dropped.
                if (claim()) {

                    // Error code -109 is the CTHTTPException that OkHandler attaches when the
                    // timer fires.
                    if(e.getCause()!=null&&e.getCause() instanceof CTHTTPException&&
                            ((CTHTTPException)e.getCause()).errorCode == -109){

                        mTimeout = true;
                    }

                    if(needMetrics) {
                        // The code comes from CTHTTPException.parseHTTPExceptionToCode. startTime
                        // is the interceptor's time when the bean was found, otherwise the time
                        // this callback was built.
                        logHTTPRequestMetrics(inRequest, null, CTHTTPException.parseHTTPExceptionToCode(e) + "", null,
                                requestSaveBean == null ? startTime : requestSaveBean.startTime, isFromCRN, false);
                    }

                    // The caller's callback runs on a background thread, not on OkHttp's or the
                    // timer's, and its exceptions are only printed.
                    ThreadUtils.runOnBackgroundThread(new Runnable() {
                        @Override
                        public void run() {
                            try
                            {
                                if (responseCallback != null) {
                                    CtripHttpFailure ctripHttpFailure = new CtripHttpFailure();
                                    ctripHttpFailure.setCall(call);
                                    ctripHttpFailure.setException(e);
                                    responseCallback.onFailure(ctripHttpFailure);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                //取消Timeout执行
                handler.removeMessages(0, this);
                // A cancelled call delivers nothing, and the body is closed to release the
                // connection.
                if(call.isCanceled()){
                    response.close();
                    return;
                }
                // claim fails here when the timer has already reported a timeout.
                if (claim()) {
                    LogUtil.e("CtripHttpV2", "Response : " + response.toString());

                    int code = response.code();
                    // Anti-bot codes are also non-2xx, so after the policy call they continue into
                    // the failure branch.
                    if (code == CtripHTTPClientV2.RESPONSE_CODE_431
                            ||code == CtripHTTPClientV2.RESPONSE_CODE_432
                            || code == CtripHTTPClientV2.RESPONSE_CODE_430
                            || code == CtripHTTPClientV2.RESPONSE_CODE_429) {
                        if (ctripHttpAntiBotPolicy != null) {
                            ctripHttpAntiBotPolicy.antiBot(code+"");
                        }
                    }

                    RequestSaveBean requestSaveBean;
                    synchronized (CtripHTTPClientV2.class){
                        requestSaveBean = requestsHashMap.remove(call.request());
                    }
                    // Non-2xx responses log metrics with code -107 whatever needMetrics is, and
                    // the failure wraps the Response in SOAIOExceptionV2.
                    if (response == null || !response.isSuccessful()) {
                        logHTTPRequestMetrics(inRequest, response, -107 +  "", null,
                                requestSaveBean == null ? startTime : requestSaveBean.startTime, isFromCRN, false);

                        final CtripHttpFailure ctripHttpFailure = new CtripHttpFailure();
                        ctripHttpFailure.setCall(call);

                        String errorMsg = "HTTP Response Error";
                        // The HTTP reason phrase becomes the message when present, e.g. Service
                        // Unavailable for a 503; otherwise the fixed text is used.
                        if(response != null && !TextUtils.isEmpty(response.message())) {
                            errorMsg = response.message();
                        }

                        ctripHttpFailure.setException(new SOAIOExceptionV2(errorMsg, response));
                        ThreadUtils.runOnBackgroundThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (responseCallback != null) {
                                        responseCallback.onFailure(ctripHttpFailure);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        try {
                            if(CtripHTTPClientV2.httpResponseObserver != null) {
                                CtripHTTPClientV2.httpResponseObserver.onFailed(call.request().url().toString(), ctripHttpFailure.getException());
                            }
                        } catch (Exception e) {
                            LogUtil.e("error when do http success callbacl");
                        }
                    } else {
                        if(needMetrics) {
                            logHTTPRequestMetrics(inRequest, response, null, null,
                                    requestSaveBean == null ? startTime : requestSaveBean.startTime, isFromCRN, false);
                        }
                        if (responseCallback != null) {
                            final CtripHttpResponse ctripHttpResponse = new CtripHttpResponse();
                            ctripHttpResponse.setCall(call);
                            // The Response is handed over unclosed, so the caller's onResponse
                            // owns its body.
                            ctripHttpResponse.setResponse(response);
                            ThreadUtils.runOnBackgroundThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        responseCallback.onResponse(ctripHttpResponse);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        try {
                            if(CtripHTTPClientV2.httpResponseObserver != null) {
                                CtripHTTPClientV2.httpResponseObserver.onSuccess(call.request().url().toString());
                            }
                        } catch (Exception e) {
                            LogUtil.e("error when do http success callbacl");
                        }
                    }
                } else {
                    // A response that arrives after the timeout claimed the callback is discarded.
                    response.close();
                }
            }
        };
        // Links the timer message to this callback; handleMessage casts obj back to
        // CallbackWithTimeout.
        message.obj = checkTimeOutCallBack;
        RequestSaveBean bean = new RequestSaveBean();
        bean.message = message;
        // Example: 3000 is below kMinTimeout and becomes 15000; 30000 is kept; 200000 becomes
        // 15000.
        bean.time = formatTimeout(timeout);
        bean.mOkHandler = handler;
        // inqueueTime records registration, before any wait in the dispatcher queue; startTime is
        // set later by the interceptor.
        bean.inqueueTime = System.currentTimeMillis();
        synchronized (CtripHTTPClientV2.class) {
            // Keyed by the exact Request passed to newCall, which is the object the interceptor
            // and the callbacks look up.
            requestsHashMap.put(inRequest, bean);
        }
        return checkTimeOutCallBack;

    }

    /**
     * Gathers sizes, status and trace headers for one request and forwards them to
     * SOAHTTPUtil.logHTTPMetrics; a null request logs nothing.
     */
    public static void logHTTPRequestMetrics(final Request request,final  Response response, String errorCode,
                                             HashMap<String, String> paramExt, long startTime , boolean isFromCRN,boolean needRetry) {

        if (request == null) {
            return;
        }

        long rl = -1;
        try {
            // Stays -1 when there is no body, as for GET, or when the length is unknown.
            rl = request.body().contentLength();
        } catch (Exception e) {
        }
        String statusCode = "";
        if (response != null) {
            // Empty when there is no response, as for timeouts and transport errors.
            statusCode = "" + response.code();
        }
        long pl = -1;
        try {
            pl = response.body().contentLength();
        } catch (Exception e) {

        }

        HashMap<String, String> ext = null;
        if (paramExt != null) {
            // A caller-supplied map is reused and gains the trace entries below.
            ext = paramExt;
        } else {
            ext = new HashMap<>();
        }

        if (response != null && response.headers() != null) {
            // Only headers present on the response are copied; x-service-call is stored under the
            // key gatewayTime.
            String traceId = response.headers().get("CLOGGING_TRACE_ID");
            String rootMessageId = response.headers().get("RootMessageId");
            String gatewayTime = response.headers().get("x-service-call");
            if (traceId != null) {
                ext.put("CLOGGING_TRACE_ID", traceId);
            }
            if (rootMessageId != null) {
                ext.put("RootMessageId", rootMessageId);
            }
            if (gatewayTime != null) {
                ext.put("gatewayTime", gatewayTime);
            }
        }
        SOAHTTPUtil.logHTTPMetrics(request.url().toString(), request.method(), null, statusCode, pl, rl, errorCode, ext,
                isFromCRN ? "crn" : "", startTime, needRetry);
    }

    //构造RequestTag:Path:Timestamp
    private String getRequestTagByURL(String url) {
        String path = "--";
        Uri uri = null;
        if (!TextUtils.isEmpty(url)) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            uri = builder.build();
            path = uri.getPath();
        }
        String tag = "RequestTag:" + path + ":" + System.currentTimeMillis();
        return tag;
    }

    //soa2接口统一修改为https
    private String filterUrl(String url){
        // A null or empty url becomes an empty string.
        if(TextUtils.isEmpty(url)){
            return "";
        }
        if(url.contains("restapi/soa2")&&url.trim().startsWith("http://")){
            return url.replace("http://","https://");
        }
        return url;
    }
    /**
     * Timeout state for one request: time is the timer delay in milliseconds, and message and
     * mOkHandler arm the timer.
     */
    public static class RequestSaveBean{
        public int time;
        public Message message;
        public long startTime;
        public long inqueueTime;
        public OkHandler mOkHandler;

    }
    /**
     * Read only by the constructor; true installs mTrustManager on the shared client.
     */
    static boolean debugMode = false;

    /**
     * Base for the per-request callback. mTimeout acts as the claimed flag under this object's
     * lock. The empty methods are overridden by the anonymous subclass in wrapCallbackWithTimeout.
     */
    private static class CallbackWithTimeout implements okhttp3.Callback {
        protected boolean mTimeout = false;

        /** True for the first of the timer and OkHttp's callbacks to ask, false for every later one. */
        protected synchronized boolean claim() {
            boolean claimed = !mTimeout;
            mTimeout = true;
            return claimed;
        }

        @Override
        public void onFailure(Call call, IOException e) {

        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {

        }
    }

    /**
     * Runs on sharedThread's looper; a message arrives here only if the delay passed before either
     * OkHttp callback removed it.
     */
    private static class OkHandler extends Handler {
        OkHandler(Looper looper) {
            super(looper);
        }

        public Call call;
        public Request request;

        @Override
        public void handleMessage(Message msg) {
            CallbackWithTimeout runnable = (CallbackWithTimeout)msg.obj;
            // Reports the timeout before cancelling, so the failure path sees an uncancelled call
            // and delivers it. The cancel then makes OkHttp's own callback return early.
            runnable.onFailure(call, new IOException(new CTHTTPException(-109, "网络请求超时,超过设定timeout(-110)", null)));
            if(call != null){
                call.cancel();
            }
        }
    }

    //build header for fastjson
    public static JSONObject buildRequestHeadForFastjson(Map<String, Object> map){
        // Delegates to SOABodyHeadHelper.
        return SOABodyHeadHelper.buildRequestHeadForFastjson(map);
    }

    //build header for org.json
    public static org.json.JSONObject buildRequestHead(HashMap<String, Object> map) {
        return SOABodyHeadHelper.buildRequestHead(map);
    }

    /**
     * Returns timeout unchanged when it lies within kMinTimeout..kMaxTimeout inclusive, otherwise
     * kDefaultTimeout; zero and negative values also become 15000.
     */
    private int formatTimeout(int timeout) {
        if (timeout < kMinTimeout || timeout > kMaxTimeout) {
            return kDefaultTimeout;
        }
        return timeout;
    }


}
