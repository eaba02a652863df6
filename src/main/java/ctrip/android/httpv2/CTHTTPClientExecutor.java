/*
 * Runs each CTHTTPRequest on a pool of ten worker threads. Each run builds a RequestDetail holding
 * the URL, headers, pipe, timeouts and serialized body. It may deliver a FAST cache hit first,
 * then sends through the SOTP sender or CtripHTTPClientV2, wrapping the caller's callback in a
 * retry layer and a parse layer. The single RequestDetail is shared, mutable state: serialization,
 * retries, parsing and callback suppression all read and write it. Set the params policy,
 * serialize policy and default cache config before sending, because the send path dereferences
 * them. Results reach the caller on the main thread, and every stage is also reported to the event
 * manager.
 */
package ctrip.android.httpv2;

import android.net.Uri;
import android.os.Looper;
import android.util.Pair;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.http.CtripHTTPCallbackV2;
import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.http.CtripHttpFailure;
import ctrip.android.http.CtripHttpResponse;
import ctrip.android.http.SOAHTTPUtil;
import ctrip.android.http.SOAIOExceptionV2;
import ctrip.android.httpv2.CTHTTPClient.CacheResponse;
import ctrip.android.httpv2.CTHTTPClient.CacheType;
import ctrip.android.httpv2.CTHTTPClient.PipeType;
import ctrip.android.httpv2.CTHTTPClient.RequestDetail;
import ctrip.android.httpv2.CTHTTPClient.RetryConfig;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Response;

public class CTHTTPClientExecutor
{
  /**
   * Ten core and ten maximum threads with an unbounded queue, so requests beyond ten wait in the
   * queue instead of being rejected.
   */
  private ExecutorService sendPoolExecutor = new ThreadPoolExecutor(
      10, 10, 5, TimeUnit.SECONDS,
      new LinkedBlockingQueue<Runnable>());

  private CTHTTPEventManager httpEventManager = new CTHTTPEventManager();

  private ICTSOTPSender sotpSender;

  private ICTHTTPCachePolicy defaultCachePolicy;

  private ICTHTTPSerializePolicy serializePolicy;

  private ICTHTTPParamsPolicy paramsParser;

  private CTHTTPClient.CacheConfig defaultCacheConfig;

  /**
   * Package-private, so instances are created only inside this package.
   */
  CTHTTPClientExecutor() { }

  void addEventListener(CTHTTPEventManager.CTHTTPEventListener listener)
  {
    if(listener != null){
      httpEventManager.addCTHTTPEventListener(listener);
    }
  }

  void setDefaultCachePolicy(ICTHTTPCachePolicy policy)
  {
    this.defaultCachePolicy = policy;
  }

  void setDefaultSOTPSender(ICTSOTPSender sotpSender)
  {
    this.sotpSender = sotpSender;
  }

  void setDefaultCacheConfig(CTHTTPClient.CacheConfig config)
  {
    this.defaultCacheConfig = config;
  }

  void setDefaultSerializePolicy(ICTHTTPSerializePolicy policy)
  {
    this.serializePolicy = policy;
  }

  void setHTTPParamsPolicy(ICTHTTPParamsPolicy parser)
  {
    this.paramsParser = parser;
  }

  /**
   * innerRequestTag is assigned on the worker thread after the first send returns, so a cancel
   * issued before that passes whatever tag the request holds at that moment.
   */
  void cancelRequest(final CTHTTPRequest request)
  {
    if(request == null){
      return;
    }
    if(sotpSender != null){
      sotpSender.cancel(request.innerRequestTag);
    }
    CtripHTTPClientV2.getInstance().cancelRequest(request.innerRequestTag);
  }

  <V> void sendRequest(final CTHTTPRequest request, final CTHTTPCallback<V> callback)
  {
    // startTime is taken on the caller's thread before queueing, so the retry timeout budget also
    // counts time spent waiting in the pool queue.
    final RequestDetail requestDetail = new RequestDetail();
    requestDetail.startTime = System.currentTimeMillis();
    httpEventManager.performRequestStart(request);
    sendPoolExecutor.submit(new Runnable() {
      @Override
      public void run()
      {
        requestDetail.startExecuteTime = System.currentTimeMillis();
        httpEventManager.performRequestStartExecute(request);
        try {
          String url = null;
          requestDetail.serializeStartTime = System.currentTimeMillis();
          url = generateUrl(request.getUrl(), null, request.getMethod());
          requestDetail.url = url;
          // A request is treated as SOA either when it is flagged or when SOAHTTPUtil recognizes
          // its URL.
          boolean isSOARequest = request != null && (request.isSOA || SOAHTTPUtil.isSOAUrl(url) ? true : false);
          generateRequestDetail(request, requestDetail, isSOARequest);
          requestDetail.serializeEndTime = System.currentTimeMillis();
          httpEventManager.performRequestSerialize(requestDetail);
          // On a FAST cache hit the cached result is delivered first and disableCallback is set.
          // The network request still runs and its parse can refresh the cache, but its outcome
          // reaches only the event manager, not the callback.
          CTHTTPResponse<?> cacheResponse = getCacheResponse(requestDetail);
          if (cacheResponse != null) {
            cacheResponse.fromCache = true;
            invokeSuccessCallback(requestDetail, callback, request, cacheResponse, null);
            requestDetail.disableCallback = true;
          }
          InnerHttpCallback innerHttpCallback = generateInnerHttpCallback(request, requestDetail, isSOARequest, callback);
          String innerRequestTag = doRequestWithRetry(requestDetail, innerHttpCallback);
          request.innerRequestTag = innerRequestTag;

        }catch (Throwable throwable){
          throwable.printStackTrace();
          invokeFailedCallback(requestDetail, callback, throwable, -1, null);
        }
      }
    });
  }

  /**
   * Copies per-request settings into the detail and falls back to the executor defaults for cache
   * config and cache policy. Headers are layered so that later entries win: the computed cid
   * first, then the params policy headers, then the request's own headers. A request header named
   * "cid" therefore replaces the computed one.
   */
  private RequestDetail generateRequestDetail(CTHTTPRequest request, RequestDetail detail, boolean isSOARequest)
      throws Throwable{
    try {
      detail.timeout = request.timeout;
      detail.remainTimeout = detail.timeout;
      detail.method = request.method;
      detail.retryConfig = request.retryConfig;
      detail.responseClass = request.responseClass;
      detail.isSOARequest = isSOARequest;
      detail.cacheConfig = request.cacheConfig;
      if(detail.cacheConfig == null){
        detail.cacheConfig = defaultCacheConfig;
      }
      detail.cachePolicy = request.cachePolicy;
      if(detail.cachePolicy == null)
        detail.cachePolicy = defaultCachePolicy;
      detail.useCommonHead = request.isUseCommonHead();
      Map<String, String> httpHeadMap = new HashMap<>();
      String clientId = FoundationLibConfig.getBaseInfoProvider().getClientID();
      // When the provider's client ID equals this fixed constant, the device's Android ID is sent
      // as cid instead.
      if("00000000000000000000".equals(clientId)){
        httpHeadMap.put("cid", DeviceUtil.getAndroidID());
      }else{
        httpHeadMap.put("cid", clientId);
      }
      if(paramsParser.getHTTPHeaders() != null){
        httpHeadMap.putAll(paramsParser.getHTTPHeaders());
      }
      if(request.getHttpHeaders() != null){
        httpHeadMap.putAll(request.getHttpHeaders());
      }
      detail.httpHeaders = httpHeadMap;

      // Encryption, disableRetry, the SOTP pipe and the "from" suffix on the URL are applied only
      // to SOA requests; for other requests these fields keep RequestDetail's defaults.
      if (isSOARequest) {
        detail.enableEncrypt = request.enableEncrypt;
        detail.disableRetry = request.disableRetry;
        if(!request.disableSOTPProxy){
          detail.pipeType = PipeType.SOTP;
        }
        detail.from = request.from;
        detail.useCommonHead = request.isUseCommonHead();
        if(detail.isSOARequest)
          detail.url = SOAHTTPUtil.appendFrom(detail.url, detail.from);
      }

      if (request.mediaType != null) {
        detail.contentType = request.mediaType;
      }

      serializeRequest(request, detail);
    }catch (Exception e){
      // Only Exceptions are wrapped as -105; other Throwables from serialization propagate
      // unchanged to sendRequest's catch.
      throw new CTHTTPException(-105, e.getMessage(), e);
    }

    return detail;
  }

  /**
   * A single anonymous callback is reused for every attempt, so retryCount persists across
   * attempts. With maxRetryCount 2 there are up to three sends in total. Only the final error or
   * the first response is forwarded to innerHttpCallback.
   */
  private String doRequestWithRetry(final RequestDetail requestDetail, final InnerHttpCallback innerHttpCallback){
    if(requestDetail.retryConfig == null){
      requestDetail.retryConfig = new RetryConfig();
    }
    return  doRequest(requestDetail, new InnerHttpCallback(){
      private int retryCount = 0;
      @Override
      public void onError(Throwable throwable, Map<String, String> extras) {
        RetryConfig retryConfig = requestDetail.retryConfig;
        retryCount++;
        boolean needRetry = checkRetry(requestDetail, throwable);
        if(needRetry && retryCount <= retryConfig.maxRetryCount){
          try {
            // The remaining budget is timeout plus retryCount times increaseTimeOut, minus the
            // time elapsed since startTime. For example, timeout 15000, increaseTimeOut 5000 and a
            // first error at 12000 ms give 15000 + 5000 - 12000 = 8000 ms for the retry.
            requestDetail.remainTimeout = requestDetail.timeout + (retryCount * retryConfig.increaseTimeOut - (System.currentTimeMillis() - requestDetail.startTime));
            if(requestDetail.remainTimeout < 0){
              requestDetail.remainTimeout = 0;
            }
            doRequest(requestDetail, this);
          }catch (Exception e){
            // If resending throws, the original network error is reported rather than the resend
            // exception.
            innerHttpCallback.onError(throwable, extras);
          }
        }else{
          innerHttpCallback.onError(throwable, extras);
        }

      }

      @Override
      public void onResponse(Map<String, String> headers, boolean isSuccess, int statusCode, String message,
          byte[] data, Map<String, String> extras) {
        innerHttpCallback.onResponse(headers, isSuccess, statusCode, message, data, extras);
      }
    });
  }


  private String doRequest(RequestDetail requestDetail, InnerHttpCallback innerHttpCallback){
    if(requestDetail.pipeType == PipeType.HTTP){
      return doOKHttpRequest(requestDetail, innerHttpCallback);
    }else if(requestDetail.pipeType == PipeType.SOTP){
      // Without a sender, or when the sender rejects the detail, pipeType is switched to HTTP
      // permanently, so later retries of this request also go over HTTP.
      if(sotpSender == null || !sotpSender.checkSupported(requestDetail)){
        requestDetail.pipeType = PipeType.HTTP;
        return  doOKHttpRequest(requestDetail, innerHttpCallback);
      }else{
        return sotpSender.send(requestDetail, innerHttpCallback);
      }
    }
    // Any other pipe type sends nothing and returns an empty tag.
    return "";

  }

  /**
   * Adapts CtripHTTPClientV2's callback into the InnerHttpCallback shape. Transport failures
   * become onError, and any received response becomes onResponse even when its status is not 2xx;
   * isSuccess carries that distinction.
   */
  private String doOKHttpRequest(final RequestDetail requestDetail, final InnerHttpCallback innerHttpCallback){

    CtripHTTPCallbackV2 ctripHTTPCallbackV2 = new CtripHTTPCallbackV2() {
      @Override
      public void onFailure(CtripHttpFailure ctripHttpFailure) {
        if(innerHttpCallback != null){
          Exception exception = ctripHttpFailure.getException();
          if(exception == null){
            // Guarantees that downstream error handling never receives a null throwable from this
            // path.
            exception = new Exception("Empty Exception");
          }
          innerHttpCallback.onError(exception, null);
        }
      }

      @Override
      public void onResponse(CtripHttpResponse ctripHttpResponse) throws IOException {
        if(innerHttpCallback == null){
          return;
        }
        try {
          if (ctripHttpResponse.getResponse() != null) {
            Response okHttpResponse = ctripHttpResponse.getResponse();
            byte[] data = SOAHTTPUtil.decryptResponseIfNeed(okHttpResponse);
            Headers headers = okHttpResponse.headers();
            Map<String, String> innerHeaders = new HashMap<>();
            if(headers != null){
              // The headers are flattened to one value per name, using OkHttp's Headers.get, which
              // returns the last value when a name repeats.
              for (String name : headers.names()) {
                innerHeaders.put(name, headers.get(name));
              }
            }
            innerHttpCallback.onResponse(innerHeaders, okHttpResponse.isSuccessful(), okHttpResponse.code(),
                okHttpResponse.message(), data, null);
          } else {
            innerHttpCallback.onError(new Exception("Empty Response"), null);
          }
        }catch (Exception e){
          innerHttpCallback.onError(e, null);
        }
      }
    };

    String innerRequestTag = null;
    // Byte bodies are posted as raw media content using contentType and the whole bodyBytes array;
    // a copy of the header map is passed.
    if(requestDetail.isByteRequest) {
      innerRequestTag = CtripHTTPClientV2.getInstance()
          .asyncPostWithMediaContent(requestDetail.url, MediaType.parse(requestDetail.contentType), requestDetail.bodyBytes, 0,
              requestDetail.bodyBytes.length, new HashMap<>(requestDetail.httpHeaders), ctripHTTPCallbackV2, (int) requestDetail.remainTimeout);
    } else {
      // query stays null, so a GET adds no parameters here; the URL in the detail is already
      // final. Methods other than POST and GET leave the tag null and send nothing.
      Map<String, Object> query = null;
      switch (requestDetail.method) {
        case POST:
          innerRequestTag = CtripHTTPClientV2.getInstance().asyncPost(requestDetail.url, new String(requestDetail.bodyBytes),
              ctripHTTPCallbackV2, (int) requestDetail.remainTimeout, requestDetail.httpHeaders, false, requestDetail.enableEncrypt, false);
          break;
        case GET:
          innerRequestTag = CtripHTTPClientV2.getInstance().asyncGet(requestDetail.url, query, ctripHTTPCallbackV2,
              (int) requestDetail.remainTimeout, requestDetail.httpHeaders, false, false);
          break;
      }
    }
    return  innerRequestTag;
  }



  /**
   * Sets the byte-response flag when the response class is byte[], and the byte-request flag when
   * bodyData's runtime class is exactly byte[]. It then picks the serialize policy, falling back
   * to the executor default. Byte bodies are always serialized as is, even when the common head is
   * enabled.
   */
  private void serializeRequest(CTHTTPRequest request, RequestDetail requestDetail)
      throws Throwable
  {
    if(request.responseClass != null && request.responseClass == byte[].class){
      requestDetail.isByteResponse = true;
    }

    if(request.bodyData != null && request.bodyData.getClass() == byte[].class){
      requestDetail.isByteRequest = true;
    }

    requestDetail.serializePolicy = request.serializePolicy;
    if(requestDetail.serializePolicy == null){
      requestDetail.serializePolicy = this.serializePolicy;
    }

    if(requestDetail.isByteRequest){
      requestDetail.bodyBytes = requestDetail.serializePolicy.serializeRequest(request.bodyData);
    }else{
      // With the common head, the body becomes {"head": SOA head with the request's extensions,
      // ...parsed params}. Params are merged after the head, so a param named "head" would replace
      // it.
      if(requestDetail.useCommonHead){
        Map<String, Object> commonRequestParams = new HashMap<>();
        JSONObject head = paramsParser.getSOAHead();
        if(head == null) {
          head = new JSONObject();
        }
        head.put("extension", request.getSoaExtensions());
        commonRequestParams.put("head", head);
        Map<String, Object> params = CTHTTPParamsHelper.parseParams(request);
        if(params != null){
          commonRequestParams.putAll(params);
        }
        final byte[] bodyBytes = requestDetail.serializePolicy.serializeRequest(commonRequestParams);
        requestDetail.bodyBytes = bodyBytes;
      }else{
        requestDetail.bodyBytes = requestDetail.serializePolicy.serializeRequest(request.bodyData);
      }
    }
  }

  /**
   * The terminal callback that turns transport results into CTHTTPResponse or CTHTTPError and
   * fires the matching events.
   */
  private InnerHttpCallback generateInnerHttpCallback(final CTHTTPRequest request, final RequestDetail requestDetail,
      final boolean isSOARequest, final CTHTTPCallback callback)
  {
    return new InnerHttpCallback() {
      @Override
      public void onError(Throwable throwable, Map<String, String> extras) {
        httpEventManager.performRequestError(requestDetail, throwable);
        int statusCode = -1;
        // Only a SOAIOExceptionV2 that carries an OkHttp response yields a real status code; every
        // other error reports -1.
        if(throwable != null && throwable instanceof SOAIOExceptionV2) {
          SOAIOExceptionV2 soaioExceptionV2 = (SOAIOExceptionV2) throwable;
          Response response = soaioExceptionV2.response;
          if(response == null){
            statusCode = -1;
          }else{
            statusCode = response.code();
          }
        }
        invokeFailedCallback(requestDetail, callback, throwable, statusCode, extras);
      }

      @Override
      public void onResponse(Map<String, String> headers, boolean isSuccess, int statusCode, String message, byte[] data,
          Map<String, String> extras) {
        httpEventManager.performRequestSuccess(requestDetail, isSuccess, statusCode, message, data);
        // With a null callback the response is never parsed, so neither the cache write nor
        // performRequestFinish happens for it.
        if(callback != null){
          try {
            CTHTTPResponse<?> baseHTTPResponse = parseResponse(requestDetail, headers, isSuccess, statusCode, message, data);
            baseHTTPResponse.fromCache = false;
            invokeSuccessCallback(requestDetail, callback, request, baseHTTPResponse, extras);
          }catch (Throwable e){
            httpEventManager.performRequestError(requestDetail, e);
            invokeFailedCallback(requestDetail, callback, e, statusCode, extras);
          }
        }
      }
    };
  }

  /**
   * Deserializes data into a (bean, SOA status) pair and returns a response only when the HTTP
   * call succeeded and the bean is present. The SOA status must also be absent or successful; only
   * that path writes the cache. Error codes are -106 for deserialization failure (including a null
   * pair), -9002 for a failed SOA ack, and 0 for a non-success HTTP status, paired with the
   * transport message.
   */
  private CTHTTPResponse<?> parseResponse(RequestDetail requestDetail, Map<String, String> headers, boolean isSuccess, int statusCode, String message,
      byte[] data)
      throws Throwable
  {
    Pair<?, CTSOAReponseBean> pair = null;
    Throwable throwable = null;
    int errorCode = -106;
    requestDetail.deserializeStartTime = System.currentTimeMillis();
    try {
      try {
        pair = requestDetail.serializePolicy.deserializeResponse(data, headers, (Class<?>) requestDetail.responseClass);
        requestDetail.deserializeEndTime = System.currentTimeMillis();
        httpEventManager.performResponseDeserializeEnd(requestDetail, pair.first, pair.second);
      }catch (SOAHTTPUtil.OrgJsonException e){
        Map<String, String> monitorMap = new HashMap<>();
        monitorMap.put("message", e.getMessage());
        monitorMap.put("url", requestDetail.url);
        monitorMap.put("data", new String(data));
        LogUtil.e("o_http_orgjson_parse_error:" + requestDetail.url);
        LogUtil.logMonitor("o_http_orgjson_parse_error", 0.0f, monitorMap);
      }
    }catch (Throwable e){
      throw new CTHTTPException(-106, e.getMessage(), e);
    }
    if(isSuccess){
      if(pair != null && pair.first != null){
        if(pair.second == null || pair.second.isSOASuccess()){
          CTHTTPResponse response = new CTHTTPResponse();
          response.statusCode = statusCode;
          response.headers = headers;
          response.responseBean = pair.first;
          cacheResponse(requestDetail, headers, data, statusCode);
          return  response;
        }else{
          errorCode = -9002;
          throwable = new SOAACKException("SOA ACK Failure");
        }
      }else{
        if(throwable == null)
          throwable = new NullPointerException("Response Bean is null");
      }
    }else{
      errorCode = 0;
    }
    throw new CTHTTPException(errorCode, message, throwable);
  }

  /**
   * Only FAST caching is read before the network call, and cacheConfig must be non-null, coming
   * from either the request or the executor default. A hit is parsed as a successful response with
   * the cached status. Because the success path of parseResponse calls cacheResponse, the same
   * data is written back to the cache.
   */
  private CTHTTPResponse<?> getCacheResponse(RequestDetail requestDetail)
      throws Throwable
  {
    if(requestDetail == null){
      return null;
    }else if(requestDetail.cacheConfig.cacheType == CacheType.FAST){
      if(requestDetail.cachePolicy == null){
        requestDetail.cachePolicy = defaultCachePolicy;
      }
      CacheResponse cacheResponse = requestDetail.cachePolicy.getCacheResponse(requestDetail);
      if(cacheResponse != null){
        httpEventManager.performCacheFetched(requestDetail, cacheResponse);
        CTHTTPResponse<?> response = parseResponse(requestDetail, cacheResponse.headers, true, cacheResponse.statusCode, "OK", cacheResponse.data);
        return response;
      }else{
        return null;
      }
    }else{
      return null;
    }

  }

  /**
   * Nothing is stored when caching is NO_CACHE or when no cache policy is available.
   */
  private void cacheResponse(RequestDetail requestDetail, Map<String, String> headers, byte[] data, int statusCode){
    if(requestDetail.cacheConfig.cacheType == CacheType.NO_CACHE || requestDetail.cachePolicy == null)
      return;
    CacheResponse cacheResponse = new CacheResponse();
    cacheResponse.data = data;
    cacheResponse.headers = headers;
    cacheResponse.statusCode = statusCode;
    requestDetail.cachePolicy.cacheResponse(requestDetail, cacheResponse);
  }

  /**
   * The event manager always receives the finish event, even when the callback is suppressed after
   * a cache hit. A status of -1 leaves CTHTTPError.statusCode at its default of 0.
   */
  private void invokeFailedCallback(final RequestDetail requestDetail, final CTHTTPCallback callback,
      Throwable throwable, int statusCode, Map<String, String> extras)
  {
    final CTHTTPError httpError = new CTHTTPError();
    CTHTTPException ctripException = parseException(throwable);
    httpError.exception = ctripException;
    if(statusCode != -1)
      httpError.statusCode = statusCode;

    httpEventManager.performRequestFinish(requestDetail, false, statusCode, null, httpError, extras);
    if(callback != null  && !requestDetail.disableCallback){
      // Callbacks are posted to the main thread unless already on it; worker-thread and
      // SOTP-thread results are therefore marshalled.
      if (Looper.myLooper() != Looper.getMainLooper())
        ThreadUtils.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            callback.onError(httpError);
          }
        });
      else
        callback.onError(httpError);
    }
  }
  /**
   * Mirrors invokeFailedCallback: the finish event always fires, and the callback runs on the main
   * thread unless suppressed by an earlier cache hit.
   */
  private void invokeSuccessCallback(final RequestDetail requestDetail, final CTHTTPCallback callback, final CTHTTPRequest request, final CTHTTPResponse response, Map<String, String> extras){
    httpEventManager.performRequestFinish(requestDetail, true, response.statusCode, response, null, extras);
    if(callback != null  && !requestDetail.disableCallback){
      if (Looper.myLooper() != Looper.getMainLooper())
        ThreadUtils.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            callback.onResponse(response);
          }
        });
      else
        callback.onResponse(response);
    }
  }

  /**
   * Normalizes any error into a CTHTTPException: null becomes -120, an existing CTHTTPException is
   * passed through, and anything else is mapped by parseHTTPExceptionToCode.
   */
  private CTHTTPException parseException(Throwable throwable){
    if(throwable == null){
      return new CTHTTPException(-120, "parseException throwable is null", null);
    }else if(throwable instanceof  CTHTTPException){
      return (CTHTTPException) throwable;
    }
    return new CTHTTPException(CTHTTPException.parseHTTPExceptionToCode(throwable), throwable.getMessage(), throwable);
  }

  /**
   * Retrying is allowed unless disableRetry is set. Even then, a CTHTTPException with error code
   * 7001 still allows a retry.
   */
  private boolean checkRetry(RequestDetail requestDetail, Throwable throwable){
    boolean isSOANetworkException = false;
    if(throwable != null
        && throwable instanceof CTHTTPException
        && ((CTHTTPException) throwable).errorCode == 7001){
      isSOANetworkException = true;
    }
    return !requestDetail.disableRetry || isSOANetworkException;
  }

  /**
   * In this executor params is always passed as null, so only SOAHTTPUtil.generateUrl applies. The
   * query-appending branch would add GET parameters and skip null entries and null values.
   */
  private String generateUrl(String url, Map<String, Object> params, CTHTTPRequest.HTTPMethod method) {
    String finalUrl = SOAHTTPUtil.generateUrl(url, true);

    if (method == CTHTTPRequest.HTTPMethod.GET && params != null) {
      Uri.Builder uriBuilder = Uri.parse(finalUrl).buildUpon();
      Iterator localIterator = params.entrySet().iterator();
      while (localIterator.hasNext()) {
        Map.Entry entry = (Map.Entry) localIterator.next();
        if (entry != null) {
          Object value=entry.getValue();
          if (value != null) {
            uriBuilder.appendQueryParameter((String) entry.getKey(), value.toString());
          }
        }
      }
      return uriBuilder.toString();
    }
    return finalUrl;
  }

}
