/*
 * Fans out HTTP request lifecycle events to every registered listener and logs some of them under
 * the "CTHTTPClient" tag. Each perform method wraps its work in a Runnable. Most hand it to
 * wrapException, which catches and logs any Exception so a failing listener or log line never
 * reaches the caller. The error and deserialize-end events go through wrapExceptionWhenLogOpen,
 * which runs them only while LogUtil.xlgEnabled() is true. performRequestFinish also feeds the
 * same info map into logHTTPRequestMetrics once the listeners have run.
 */
package ctrip.android.httpv2;

import android.text.TextUtils;

import ctrip.android.http.SOAHTTPUtil;
import ctrip.android.httpv2.CTHTTPClient.CacheResponse;
import ctrip.android.httpv2.CTHTTPClient.PipeType;
import ctrip.android.httpv2.CTHTTPClient.RequestDetail;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CTHTTPEventManager {
    private final String TAG = "CTHTTPClient";
    /**
     * A CopyOnWriteArrayList lets listeners be added or removed while a dispatch is running,
     * because each loop walks a snapshot; a listener added mid-dispatch only gets events from the
     * next call. Null entries are allowed and every loop skips them.
     */
    private List<CTHTTPEventListener> eventList = new CopyOnWriteArrayList<>();

    /**
     * Duplicates are not checked, so adding the same listener twice delivers every event to it
     * twice.
     */
    public void addCTHTTPEventListener(CTHTTPEventListener eventListener){
        this.eventList.add(eventListener);
    }

    /**
     * List.remove(Object) drops only the first matching entry, so a listener added twice needs two
     * removals.
     */
    public void removeCTHTTPEventListener(CTHTTPEventListener eventListener){
        this.eventList.remove(eventListener);
    }

    public void performRequestStart(final CTHTTPRequest request) {
        wrapException("performRequestStart",new Runnable() {
            @Override
            public void run() {
                LogUtil.e(TAG,"HTTP start: url:" + request.url);
                // The whole loop sits inside one try, so if one listener throws, the listeners
                // after it miss this event.
                for (CTHTTPEventListener listener : eventList) {
                    if (null != listener){
                        listener.performRequestStart(request);
                    }
                }
            }
        });
    }

    public void performRequestStartExecute(final CTHTTPRequest request) {
        wrapException("performRequestStartExecute",new Runnable() {
            @Override
            public void run() {
                for (CTHTTPEventListener listener : eventList) {
                    if (null != listener){
                        listener.performRequestStartExecute(request);
                    }
                }
            }
        });
    }

    public void performRequestSerialize(final RequestDetail request) {
        wrapException("performRequestStart",new Runnable() {
            @Override
            public void run() {
                // new String uses the platform default charset. A null bodyBytes throws inside the
                // wrapper, which only logs it, so no listener hears about that serialize event.
                LogUtil.e(TAG,"HTTP Serialize OK: url:" + request.url + " requestBody:" + new String(request.bodyBytes));
                for (CTHTTPEventListener listener : eventList) {
                    if (null != listener){
                        listener.performRequestSerialize(request);
                    }
                }
            }
        });
    }

    public void performRequestSuccess(final RequestDetail requestDetail, final boolean isFromCache,final int statusCode,final String statusMsg , final byte[] body) {
        wrapException("performRequestSuccess",new Runnable() {
            @Override
            public void run() {
                // The body is decoded the same way; a null body makes the wrapper swallow the
                // event before any listener is called.
                LogUtil.e(TAG,"HTTP Success: url:" + requestDetail.url + ", SOTP:"+ (requestDetail.pipeType == PipeType.SOTP)  +", body:" + new String(body));
                for (CTHTTPEventListener listener : eventList) {
                    if (null != listener){
                        listener.performRequestSuccess(requestDetail,isFromCache,statusCode,statusMsg,body);
                    }
                }
            }
        });
    }

    public void performRequestError(final RequestDetail requestDetail, final Throwable throwable) {
        // Listeners receive errors only while xlg logging is enabled; otherwise the Runnable never
        // runs.
        wrapExceptionWhenLogOpen("performRequestError",new Runnable() {
            @Override
            public void run() {
                // A null throwable is logged as "EMPTY EXCEPTION", but listeners still receive the
                // null.
                LogUtil.e(TAG,"HTTP Error: throwable:" + ((null == throwable) ? "EMPTY EXCEPTION" : throwable.getMessage()));
                for (CTHTTPEventListener listener : eventList) {
                    if (null != listener){
                        listener.performRequestError(requestDetail,throwable);
                    }
                }
            }
        });
    }

    public void performResponseDeserializeEnd(final RequestDetail requestDetail,final Object responseBean,final CTSOAReponseBean reponseStatus){
        // Gated the same way, so listeners see deserialize-end events only while xlg logging is
        // enabled.
        wrapExceptionWhenLogOpen("performRequestError",new Runnable() {
            @Override
            public void run() {
                for (CTHTTPEventListener listener : eventList) {
                    if (null != listener){
                        listener.performResponseDeserializeEnd(requestDetail,responseBean,reponseStatus);
                    }
                }
            }
        });
    }

    public void performCacheFetched(final RequestDetail requestDetail,final CacheResponse cacheResponse){
    }

    public void performRequestFinish(final RequestDetail requestDetail,final boolean isSuccess, final int statusCode,final CTHTTPResponse reponse, final CTHTTPError error, final Map<String,String> extInfo) {
        wrapException("performRequestFinish",new Runnable() {
            @Override
            public void run() {
                // Listeners always get a non-null map. When extInfo is given it is the caller's
                // own map, so entries added by listeners, and the metrics added below, end up in
                // that map.
                final Map<String, String> infoMap = (extInfo == null) ? new HashMap<String, String>() : extInfo;
                for (CTHTTPEventListener listener : eventList) {
                    if (null != listener){
                        listener.performRequestFinish(requestDetail,isSuccess,statusCode,reponse,error,infoMap);
                    }
                }
                // Runs after every listener, so listeners never see the metric keys from this
                // call. If a listener throws, metrics are skipped. requestDetail must be non-null
                // here.
                logHTTPRequestMetrics(requestDetail, reponse,statusCode, error, infoMap, requestDetail.startTime);
            }
        });
    }

    /**
     * Catches Exception only, so Errors thrown by a listener still reach the caller.
     */
    private void wrapException(String method,Runnable r){
        try {
            r.run();
        }catch (Exception e){
            e.printStackTrace();
            LogUtil.e(TAG,"error when " + method + "," + e.getMessage());
        }
    }

    /**
     * Same catch-and-log handling, but the Runnable runs only when LogUtil.xlgEnabled() returns
     * true.
     */
    private void wrapExceptionWhenLogOpen(String method,Runnable r){
        try {
            if(LogUtil.xlgEnabled()){
                r.run();
            }
        }catch (Exception e){
            e.printStackTrace();
            LogUtil.e(TAG,"error when " + method + "," + e.getMessage());
        }
    }

    /**
     * Every hook has an empty body, so a subclass overrides only the events it cares about. The
     * class is abstract, so it can only be used through a subclass, even though it has no abstract
     * methods.
     */
    public abstract static class CTHTTPEventListener{

        public void performRequestStart(final CTHTTPRequest request){

        }

        public void performRequestStartExecute(final CTHTTPRequest request){

        }

        public void performRequestSerialize(final RequestDetail request){

        }

        public void performRequestSuccess(final RequestDetail requestDetail, boolean isFromCache, int statusCode, String statusMsg, final byte[] body){

        }

        public void performRequestError(final RequestDetail requestDetail, final Throwable throwable){

        }

        public void performRequestFinish(final RequestDetail requestDetail,boolean isSuccess,int statusCode, final CTHTTPResponse reponse, final CTHTTPError error, final Map<String,String> extInfo){

        }

        public void performResponseDeserializeEnd(final RequestDetail requestDetail,final Object responseBean,final CTSOAReponseBean reponseStatus){

        }
    }

    /**
     * Fills a metrics map (the given one, or a new map when null) and passes it to
     * SOAHTTPUtil.logHTTPMetrics. requestDetail must be non-null, and when error is given its
     * exception must be non-null.
     */
    public static void logHTTPRequestMetrics(RequestDetail requestDetail, CTHTTPResponse reponse, int statusCode, CTHTTPError error, Map<String,String> infoMap, long startTime) {
        Map<String,String> metrics = (null == infoMap) ? new HashMap<String, String>() : infoMap;
        if (null != reponse) {
            // With a response, a status of 200 is stored as "200", while 0 or -1 becomes
            // "Unknown". With no response there is no statusCode key at all.
            if (statusCode > 0){
                metrics.put("statusCode", String.valueOf(statusCode));
            }else{
                metrics.put("statusCode","Unknown");
            }
            if(reponse.headers != null) {
                // Header values are cast to String and stored even when absent, so these keys may
                // hold null.
                String clogTraceId = (String) reponse.headers.get("CLOGGING_TRACE_ID");
                String rootMessageId = (String) reponse.headers.get("RootMessageId");
                String gatewayTime = (String) reponse.headers.get("x-service-call");
                metrics.put("CLOGGING_TRACE_ID", clogTraceId);
                metrics.put("RootMessageId", rootMessageId);
                metrics.put("gatewayTime", gatewayTime);
                // isSOA is set to "true" when any one of the three headers is non-empty; otherwise
                // the key is left unset, never set to "false".
                if (!StringUtil.emptyOrNull(clogTraceId) || !StringUtil.emptyOrNull(rootMessageId) || !StringUtil.emptyOrNull(gatewayTime)) {
                    metrics.put("isSOA", "true");
                }
            }
        }
        String errorCode = "";
        if (error != null) {
            // For an ack error only repsonseAckFailure is recorded, and the errorCode passed on
            // stays "".
            if (error.exception.errorCode == CTHTTPException.SOA_ACK_ERROR) {
                metrics.put("repsonseAckFailure", "true");
            }else{
                metrics.put("repsonseAckFailure", "false");
                // For the two TCP codes the exception message goes both into the errorCode metric
                // and into the errorCode argument.
                if (CTHTTPException.isTCPError(error.exception)) {
                    metrics.put("errorCode", (errorCode = error.exception.getMessage()));
                }else{
                    String errorReason = error.exception.getMessage();
                    if (TextUtils.isEmpty(errorReason)){
                        errorReason = "fail-with-no-message";
                    }
                    metrics.put("errorReason",errorReason);
                    // Example: code -109 with message "timeout" gives errorReason "timeout" and an
                    // errorCode metric of "-109", while the errorCode argument becomes "timeout".
                    // An empty message becomes "fail-with-no-message".
                    metrics.put("errorCode","" + error.exception.errorCode);
                    errorCode = errorReason;
                }
            }
        }
        // The difference is divided by 1000f. Example: start 1000 and end 1250 give 250 / 1000f =
        // 0.25, stored as "0.25".
        metrics.put("deserializeTime",(requestDetail.deserializeEndTime-requestDetail.deserializeStartTime)/1000f + "");

        metrics.put("serializeTime",(requestDetail.serializeEndTime-requestDetail.serializeStartTime)/1000f + "");
        // Unlike the metric, statusCode is always passed as its string form, even "0" or "-1".
        // Headers are passed only when a response exists, -1L goes to both long arguments, and the
        // last argument is true only for the SOTP pipe.
        SOAHTTPUtil.logHTTPMetrics(requestDetail.url, requestDetail.method.name(), reponse == null ? null : reponse.headers, String.valueOf(statusCode),
                -1L, -1L, errorCode, metrics, requestDetail.from, startTime, requestDetail.pipeType == PipeType.SOTP);
    }
}
