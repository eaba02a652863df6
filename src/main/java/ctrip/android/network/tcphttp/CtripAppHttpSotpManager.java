/*
 * Tunnels HTTP calls through the SOTP TCP client by packing method, URL, headers, WebView cookies
 * and body into a JSON envelope bean, then unpacking the gateway's reply into a status, a header
 * string and a body. The asynchronous senders build an AppHTTPReqestDetail, send through
 * SotpClient and pass the reply to wrapCallback, which logs metrics, stores returned cookies and
 * calls a NetworkRequestCallbackListener. The Sync senders instead block on CommRequestExecutor
 * inside a registered thread-state token and return an HTTPToTcpResult. Whether a URL goes over
 * TCP at all is decided by needHttpToTcp and needHttpToTcpForSoa. These combine remote
 * mobile-config switches, black and white lists, and a local SharedPreferences flag.
 */
package ctrip.android.network.tcphttp;

import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.CookieManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import ctrip.android.http.SOAHTTPUtil;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPException;
import ctrip.android.httpv2.InnerHttpCallback;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.ThreadStateEnum;
import ctrip.business.ThreadStateManager;
import ctrip.business.comm.CommRequestExecutor;
import ctrip.business.comm.CommTask;
import ctrip.business.comm.SotpClient;
import ctrip.business.comm.TaskFailEnum;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Every method apart from getInstance is static, and no instance fields exist, so callers can use
 * the class without ever creating the singleton.
 */
public class CtripAppHttpSotpManager
{

	/**
	 * In sendAppHttpRequest and sendAppHttpRequestV2 the int passed here is 0 when SotpClient
	 * reports no error object, otherwise the response entity's own error code.
	 */
	public interface CallBack
	{
		public abstract void onAppHttpRequestResult(BusinessResponseEntity paramBusinessResponseEntity, int paramInt);
	}

	public static interface HTTPTcpSwitch {
		public abstract List<String> getHttpToTcpWhiteList();

		public abstract List<String> getHttpToTcpBlackList();
	}

	/**
	 * wrapCallback supplies a success flag and a message, which is a decimal error code, an HTTP
	 * status string or "" on success. It also passes the task fail type, the result JSON with
	 * sequenceId and possibly status, response_header and body, the raw reply bytes when present,
	 * and a property map holding connectionID.
	 */
	public static interface NetworkRequestCallbackListener
	{
        void onCallBack(boolean paramBoolean, String paramString1, TaskFailEnum paramString2, JSONObject paramJSONObject, byte[] bodyData, Map<String, String> propertyMap);
    }

	public static final int APP_PARSE_REQUEST_EXCEPTION = 604;
	public static final int APP_PARSE_RESPONSE_EXCEPTION = 603;
	public static final int APP_UNKNOW_EXCEPTION = 1;
	public static final int GATEWAY_PARSE_EXCEPTION = 601;
	public static final int GATEWAY_REQUEST_EXCEPTION = 602;

	private static final String HEAD_ACCEPT = "Accept";
	private static final String HEAD_ACCEPT_JSON = "application/json";
	private static final String HEAD_CONTENT_TYPE = "Content-Type";
	private static final String HEAD_CONTENT_TYPE_UTF8 = "application/json;charset=utf-8";
	private static final String HEAD_USER_ANGENT = "User-Agent";
	private static final String LOG_ERROR_CODE = "error_code";
	/**
	 * Message and metric code reported when decoding a reply throws, so listeners can tell a
	 * malformed reply apart from a transport error code.
	 */
	private static final String LOG_ERROR_CODE_EX = "-30001";
	private static final String LOG_ERROR_DES = "errorDescription";
	private static final String LOG_FAIL_TYPE = "error_code";
	private static final String LOG_LOG_FROM = "log_from";
	private static final String LOG_O_SOTP_SEND_HTTP_FAIL = "o_sotp_send_http_request_fail";
	private static final String METHOD_GET = "GET";
	private static final String METHOD_POST = "POST";
	private static final String REQUEST_BODY = "body";
	private static final String REQUEST_COOKIES = "cookies";
	private static final String REQUEST_HEADERS = "headers";
	private static final String REQUEST_METHOD = "method";
	private static final String REQUEST_URL = "url";
	private static final String RESPONSE_CLOGGING_TRACE_ID = "CLOGGING_TRACE_ID";
	private static final String RESPONSE_CODE_SUCCESS = "200";
	public static final String RESPONSE_HTTP_STATUS = "http_status";
	private static final String RESPONSE_RESPONSE_HEADER = "response_header";
	public static final String RESPONSE_RESULT_STATUS = "status";
	private static final String RESPONSE_ROOTMSGID = "RootMessageId";
	public static final String RESPONSE_SEQUENCEID = "sequenceId";
	public static final String RESPONSE_STATUS = "Status";
	private static final String TAG = "CtripAppHttpSotpManager";
	public static final int TCP_HTTP_BLACK_LIST_EXCEPTION = -20000;
	/**
	 * Upper bound used by checkSizeHTTPtoSOTP: a 16384-byte body still passes, a 16385-byte body
	 * is rejected.
	 */
	public static final long TCP_HTTP_MAX_BODY_SIZE = 16384L;
	/**
	 * Created lazily by getHttpOverTcpSP, which is synchronized so concurrent first calls open the
	 * preferences only once.
	 */
	static SharedPreferences httpovertcpSP	;
	private static volatile CtripAppHttpSotpManager instance;
	/**
	 * Entries are host plus path prefix without a scheme; getHttpToTcpWhiteList copies this list
	 * and uses it only when the remote whitelist config is missing or fails to parse.
	 */
	private static List<String> httpToTcpDefaultWhiteList = Arrays.asList(new String[] {
            "m.app.example/restapi","m.app.example/framework","sec-m.app.example/restapi", "svc.intl.example/restapi",
            "gateway.m.fws.qa.nt.internal.example/restapi", "gateway.m.uat.qa.nt.internal.example/restapi", "gateway.uat.qa-env.example/restapi",
            "m.uat.qa-env.example/restapi", "svc.uat.qa.nt.intl-internal.example/restapi", "gateway.fat.qa-env.example/restapi", "m.fat.qa-env.example/restapi",
            "svc.fws.qa.nt.intl-internal.example/restapi" });

	/**
	 * Every call takes the class lock, so the lazy creation and the read of instance happen under
	 * the same monitor.
	 */
	public static CtripAppHttpSotpManager getInstance()
	{
		synchronized (CtripAppHttpSotpManager.class)
		{
			if (instance == null)
				instance = new CtripAppHttpSotpManager();
			CtripAppHttpSotpManager localCtripAppHttpSotpManager = instance;
			return localCtripAppHttpSotpManager;
		}
	}

	/**
	 * Wraps a JSON-string bean in a short-connection, non-protocol-buffer entity; the long timeout
	 * is narrowed to int. The returned string is what cancelRequest hands to
	 * SotpClient.cancelTask.
	 */
	public static String sendAppHttpRequest(CtripAppHttpRequest paramCtripAppHttpRequest, HashMap<String, String> paramHashMap, final CallBack paramCallBack, long paramLong)
	{
		BusinessRequestEntity localBusinessRequestEntity = BusinessRequestEntity.getInstance();
		localBusinessRequestEntity.setRequestBean(paramCtripAppHttpRequest);
		localBusinessRequestEntity.setShortConn(true);
		localBusinessRequestEntity.setProtocolBuffer(false);
		localBusinessRequestEntity.setLogExtInfo(paramHashMap);
		localBusinessRequestEntity.setSupportExtention(true);
		localBusinessRequestEntity.setResponseClass(CtripAppHttpResponse.class);
		localBusinessRequestEntity.setTimeoutInterval((int)paramLong);
		return SotpClient.getInstance().sendRequest(localBusinessRequestEntity, new SotpClient.ResponseListener()
		{
			public void onResponse(BusinessResponseEntity paramBusinessResponseEntity, SotpClient.ResponseError paramErrorInfo)
			{
				if (paramCallBack != null)
				{
					CallBack localCallBack = paramCallBack;
                    // A zero here selects the decoding path in wrapCallback; any non-zero value
                    // takes its transport-failure branch.
                    int i = paramErrorInfo == null ? 0 : paramBusinessResponseEntity.getErrorCode();
                    localCallBack.onAppHttpRequestResult(paramBusinessResponseEntity, i);
				}
			}
		});
	}

	/**
	 * Same as sendAppHttpRequest except the entity is marked protocol buffer and decoded into the
	 * V2 response bean, which carries metadata and raw body bytes.
	 */
	public static String sendAppHttpRequestV2(CtripAppHttpRequestV2 paramCtripAppHttpRequestV2, HashMap<String, String> paramHashMap, final CallBack paramCallBack, long paramLong)
	{
		BusinessRequestEntity localBusinessRequestEntity = BusinessRequestEntity.getInstance();
		localBusinessRequestEntity.setRequestBean(paramCtripAppHttpRequestV2);
		localBusinessRequestEntity.setShortConn(true);
		localBusinessRequestEntity.setProtocolBuffer(true);
		localBusinessRequestEntity.setLogExtInfo(paramHashMap);
		localBusinessRequestEntity.setSupportExtention(true);
		localBusinessRequestEntity.setResponseClass(CtripAppHttpResponseV2.class);
		localBusinessRequestEntity.setTimeoutInterval((int)paramLong);
		return SotpClient.getInstance().sendRequest(localBusinessRequestEntity, new SotpClient.ResponseListener()
		{
			public void onResponse(BusinessResponseEntity paramBusinessResponseEntity, SotpClient.ResponseError paramErrorInfo)
			{
				if (paramCallBack != null)
				{
					CallBack localCallBack = paramCallBack;
					int i = paramErrorInfo == null ? 0 : paramBusinessResponseEntity.getErrorCode();
					localCallBack.onAppHttpRequestResult(paramBusinessResponseEntity, i);
				}
			}
		});
	}

	public static void cancelRequest(String paramString)
	{
		SotpClient.getInstance().cancelTask(paramString);
	}

	/**
	 * Arguments are URL, method, headers, body text, sequence id, timeout, caller tag and a
	 * metrics flag. The detail must be created before the headers are serialized, because
	 * createAppHTTPReqestDetail adds the default User-Agent, Accept and Content-Type to the same
	 * headers object.
	 */
	public static String sendAppHttpRequestForSOA(String paramString1, String paramString2, JSONObject paramJSONObject, String paramString3, String paramString4, long paramLong, String paramString5, final boolean isShouldLogPerfomance, final NetworkRequestCallbackListener paramNetworkRequestCallbackListener)
	{
		// Start time handed to SOAHTTPUtil.logHTTPMetrics by wrapCallback for every outcome.
		final long l = System.currentTimeMillis();
		CtripAppHttpRequest request = new CtripAppHttpRequest();
		String bodyStr = paramString3 == null ? "" : paramString3;
		final AppHTTPReqestDetail appHTTPReqestDetail = createAppHTTPReqestDetail(paramString1, paramString2, paramJSONObject, paramString4, paramString5);
		JSONObject localJSONObject = new JSONObject();
		localJSONObject.put(REQUEST_HEADERS, paramJSONObject.toString());
		localJSONObject.put(REQUEST_COOKIES, CookieManager.getInstance()
				.getCookie(appHTTPReqestDetail.url));
		localJSONObject.put(REQUEST_URL, appHTTPReqestDetail.url);
		// The envelope carries the caller's method upper-cased, while detail.method is normalised
		// to GET or POST. For example "put" is sent as "PUT" but logged as POST.
		localJSONObject.put(REQUEST_METHOD, paramString2.toUpperCase());
		localJSONObject.put(REQUEST_BODY, bodyStr);

		request.body = localJSONObject.toString();
		LogUtil.d(TAG, "请求报文：" + request.body);
		return sendAppHttpRequest(request, appHTTPReqestDetail.extLogInfo, new CallBack()
		{
			public void onAppHttpRequestResult(BusinessResponseEntity paramBusinessResponseEntity, int paramInt)
			{
				// Raw bytes are extracted only when the decoded bean is the V2 type with bodyData
				// set; otherwise null is passed and wrapCallback records a body size of -1.
				byte[] _bodyData = null;
				if(paramBusinessResponseEntity != null
						&& paramBusinessResponseEntity.getResponseBean() != null
						&& paramBusinessResponseEntity.getResponseBean() instanceof CtripAppHttpResponseV2){
					CtripAppHttpResponseV2 _bean = (CtripAppHttpResponseV2) paramBusinessResponseEntity.getResponseBean();
					if(_bean.bodyData != null){
						_bodyData = _bean.bodyData.toByteArray();
					}
				}
				CtripAppHttpSotpManager.wrapCallback(appHTTPReqestDetail, paramBusinessResponseEntity,
						paramInt, l, _bodyData, isShouldLogPerfomance, paramNetworkRequestCallbackListener);
			}
		}, paramLong);
	}

	/**
	 * Protocol buffer variant: the metadata JSON holds method, cookies, URL and headers but no
	 * body. The body bytes travel separately in bodyData, and metrics logging is always on.
	 */
	public static String sendAppHttpRequestForSOAByPB(String paramString1, String paramString2, JSONObject paramJSONObject, byte[] paramString3, String paramString4, long paramLong, String paramString5, final NetworkRequestCallbackListener paramNetworkRequestCallbackListener)
	{
		final long l = System.currentTimeMillis();
		CtripAppHttpRequestV2 request = new CtripAppHttpRequestV2();
		final AppHTTPReqestDetail appHTTPReqestDetail = createAppHTTPReqestDetail(paramString1, paramString2, paramJSONObject, paramString4, paramString5);
		JSONObject localJSONObject = new JSONObject();
		paramString1 = paramString1.trim();
		localJSONObject.put(REQUEST_METHOD, paramString2.toUpperCase());
		localJSONObject.put(REQUEST_COOKIES, CookieManager.getInstance()
				.getCookie(paramString1));
		localJSONObject.put(REQUEST_URL, paramString1);
		localJSONObject.put(REQUEST_HEADERS, paramJSONObject.toString());
        // A null body becomes a single zero byte, so bodyData is never empty; the debug log then
        // shows a length of 1.
        if(paramString3 == null){
        	paramString3 = new byte[1];
		}
		request.metaData = localJSONObject.toJSONString();
		request.bodyData = ByteString.of(paramString3);
		LogUtil.d(TAG, "请求报文metaData：" + request.metaData + ";-----bodyData length:" + (request.bodyData == null ? 0 : request.bodyData.size()));
		return sendAppHttpRequestV2(request, appHTTPReqestDetail.extLogInfo, new CallBack()
		{
			public void onAppHttpRequestResult(BusinessResponseEntity paramBusinessResponseEntity, int paramInt)
			{
				byte[] _bodyData = null;
				if(paramBusinessResponseEntity != null
						&& paramBusinessResponseEntity.getResponseBean() != null
						&& paramBusinessResponseEntity.getResponseBean() instanceof CtripAppHttpResponseV2){
					CtripAppHttpResponseV2 _bean = (CtripAppHttpResponseV2) paramBusinessResponseEntity.getResponseBean();
					if(_bean.bodyData != null){
						_bodyData = _bean.bodyData.toByteArray();
					}
				}
				CtripAppHttpSotpManager.wrapCallback(appHTTPReqestDetail, paramBusinessResponseEntity, paramInt, l, _bodyData, true, paramNetworkRequestCallbackListener);
			}
		}, paramLong);
	}

	/**
	 * Normalises the inputs once for later use in wrapCallback. A null URL becomes "" and null
	 * headers become a fresh object; otherwise the caller's headers object is changed in place.
	 * Any method other than a case-insensitive "get" becomes POST.
	 */
	static AppHTTPReqestDetail createAppHTTPReqestDetail(String paramString1, String paramString2, JSONObject paramJSONObject, String paramString3, String paramString4)
	{
		AppHTTPReqestDetail localHTTPrequestDetail = new AppHTTPReqestDetail();
		if (paramString1 == null)
			paramString1 = "";
		if (paramJSONObject == null)
			paramJSONObject = new JSONObject();
		localHTTPrequestDetail.headerJson = paramJSONObject;
		localHTTPrequestDetail.method = (StringUtil.equalsIgnoreCase(paramString2, "get") ? "GET" : "POST");
		// Defaults are added only when the key is missing, so caller-supplied User-Agent, Accept
		// or Content-Type values are kept.
		if (!paramJSONObject.containsKey(HEAD_USER_ANGENT))
			paramJSONObject.put(HEAD_USER_ANGENT, AppInfoConfig.getAppUserAgent());
		if (!paramJSONObject.containsKey(HEAD_ACCEPT))
			paramJSONObject.put(HEAD_ACCEPT, HEAD_ACCEPT_JSON);
		if (!paramJSONObject.containsKey(HEAD_CONTENT_TYPE))
			paramJSONObject.put(HEAD_CONTENT_TYPE, HEAD_CONTENT_TYPE_UTF8);
		localHTTPrequestDetail.url = paramString1.trim();
		// For soa2 paths this yields service code and operation; otherwise both log keys are still
		// present with empty strings, so metrics always see them.
		Pair<String,String> soaCode = parseSOACode(localHTTPrequestDetail.url);
		HashMap<String,String> infos = new HashMap<String, String>();
		if(soaCode != null){
			infos.put("serviceCode",soaCode.first);
			infos.put("operation",soaCode.second);
		}else{
			infos.put("serviceCode","");
			infos.put("operation","");
		}
		localHTTPrequestDetail.extLogInfo = infos;
		// Arguments are routed by position: the fifth argument becomes fromCode and the fourth
		// becomes sequenceId.
		localHTTPrequestDetail.fromCode = paramString4;
		localHTTPrequestDetail.sequenceId = paramString3;
		return localHTTPrequestDetail;
	}

	/**
	 * Chooses among three outcomes: a non-zero errCode is a transport failure; a decoded reply
	 * whose header Status is "200" is success; any other status, or an exception while decoding,
	 * is a failure. Each path puts sequenceId into the result JSON before calling the listener, so
	 * callers can match replies to requests.
	 */
	static void wrapCallback(AppHTTPReqestDetail detail, BusinessResponseEntity entity, int errCode, long l, byte[] body, boolean isShouldLogPerfomance, NetworkRequestCallbackListener paramNetworkRequestCallbackListener)
	{
		//beanCopy
		HashMap<String,String> extLogInfo = new HashMap<String,String>();
		// The cookie entry added in the failure branch goes into this copy, so the
		// detail.extLogInfo later passed to metrics never receives cookies.
		extLogInfo.putAll(detail.extLogInfo);
		//resultData
		JSONObject paramJSONObject = new JSONObject();
		//extInfoMap
		Map<String, String> extInfoMap = new HashMap<String, String>();
		extInfoMap.put("connectionID", entity.getConnectionID());
		//newbodySize
		long bodySize = -1L;
		if(body != null){
			bodySize = body.length;
		}
		// In this branch the result JSON holds only sequenceId, with no status, header or body
		// keys.
		if (errCode != 0)
		{
			paramJSONObject.put(RESPONSE_SEQUENCEID, detail.sequenceId);
			String errorCodeStr = String.valueOf(errCode);
			String msg = errorCodeStr;
			extLogInfo.put(REQUEST_COOKIES, CookieManager.getInstance().getCookie(detail.url));
			// The fail type comes from the entity when there is one; only without an entity does
			// code 90003 map to GET_CONNECTION_FAIL, and any other code then stays NO_FAIL.
			TaskFailEnum failEnum =  TaskFailEnum.NO_FAIL;
			if(entity != null){
				failEnum =  entity.getFailType();
			}else if(errCode == 90003){
				failEnum =  TaskFailEnum.GET_CONNECTION_FAIL;
            }
			// Metric error string: "NONE" without an entity, otherwise "<errCode>;<fail code>",
			// for example errCode 90003 gives "90003;" followed by CommTask's code for the
			// entity's fail type.
			if(entity == null){
				errorCodeStr = "NONE";
			}else{
				errorCodeStr = msg +";"+CommTask.getFailCode(entity.getFailType());
			}
			if(isShouldLogPerfomance) {
				SOAHTTPUtil.logHTTPMetrics(detail.url,
						detail.method,
						null,
						null,
						bodySize,
						-1L,
						errorCodeStr,
						detail.extLogInfo,
						detail.fromCode,
						l,
						true);
			}
			// The listener message is the bare decimal code, for example "90003", without the
			// fail-code suffix used for metrics.
			paramNetworkRequestCallbackListener.onCallBack(false, msg, failEnum, paramJSONObject, body, extInfoMap);
			LogUtil.d(TAG, "请求失败:" + paramJSONObject.toString() + "," + msg);
			return;
		}
		try
		{
			// The reply body is itself JSON with fields headers (a JSON string that is parsed
			// again), cookies, url and body. A missing or non-JSON field throws into the catch
			// below.
			CtripAppHttpResponse localCtripAppHttpResponse = (CtripAppHttpResponse)entity.getResponseBean();
			org.json.JSONObject localJSONObject = new org.json.JSONObject(localCtripAppHttpResponse.body);
			String str2 = localJSONObject.optString("headers", "");
			org.json.JSONObject localJSONObject3 = new org.json.JSONObject(str2);
			// Status defaults to "1", so a reply whose headers lack Status is treated as a failure
			// rather than success.
			String str1 = localJSONObject3.optString("Status", "1");
			String cookies = localJSONObject.optString("cookies", "");
			String url = localJSONObject.optString("url", "");
			String str3 = localJSONObject.optString("body", "");
			// Returned cookies are stored against the request URL, not the url echoed in the
			// reply; the echoed url is used only for metrics.
			CookieManager.getInstance().setCookie(detail.url, cookies);
			if(detail.extLogInfo == null){
				detail.extLogInfo = new HashMap<String,String>();
			}
			// Trace and gateway-time entries are merged into detail.extLogInfo before either
			// metrics call, so both the success and non-200 logs include them.
			wrapHeadersParams(detail.extLogInfo,localJSONObject3);
			// Only the exact string "200" counts as success; for example "201" goes to the failure
			// branch with message "201" and metric code "-107".
			if(str1.equals("200")){
				paramJSONObject.put(RESPONSE_SEQUENCEID, detail.sequenceId);
				paramJSONObject.put(RESPONSE_RESULT_STATUS, str1);
				paramJSONObject.put(RESPONSE_RESPONSE_HEADER, str2);
				paramJSONObject.put(REQUEST_BODY, str3);
				if(isShouldLogPerfomance) {
					SOAHTTPUtil.logHTTPMetrics(url, detail.method, null, str1,
							body == null ? -1 : body.length,
							-1,
							"",
							detail.extLogInfo,
							detail.fromCode,
							l, true);
				}
				// On success the message is empty; callers read status, response_header and body
				// from the result JSON instead.
				paramNetworkRequestCallbackListener.onCallBack(true, "", entity.getFailType(), paramJSONObject, body, extInfoMap);
				LogUtil.d(TAG, "请求成功-返回报文" + paramJSONObject.toString());
			}else{
				// Non-200 replies expose sequenceId and status but no header or body keys, and the
				// status string is also the listener message.
				paramJSONObject.put(RESPONSE_SEQUENCEID, detail.sequenceId);
				paramJSONObject.put(RESPONSE_RESULT_STATUS, str1);
				if(isShouldLogPerfomance) {
					SOAHTTPUtil.logHTTPMetrics(url, detail.method, null, str1,
							body == null ? -1 : body.length,
							-1,
							"-107",
							detail.extLogInfo,
							detail.fromCode,
							l, true);
					}
				paramNetworkRequestCallbackListener.onCallBack(false, str1, entity.getFailType(), paramJSONObject, body, extInfoMap);
				LogUtil.d(TAG, "请求失败:" + paramJSONObject.toString());
			}
		}
		catch (Exception e)
		{
			// Reached on a null or wrongly typed bean, malformed envelope JSON or malformed
			// headers JSON; status is never put here, so downstream code sees no status.
			e.printStackTrace();
			paramJSONObject.put(RESPONSE_SEQUENCEID, detail.sequenceId);
			if(isShouldLogPerfomance) {
				SOAHTTPUtil.logHTTPMetrics(detail.url, detail.method, null, LOG_ERROR_CODE_EX,
						body == null ? -1 : body.length,
						-1,
						"exception:" + e.getMessage(),
						detail.extLogInfo,
						detail.fromCode,
						l, true);
			}
			paramNetworkRequestCallbackListener.onCallBack(false, LOG_ERROR_CODE_EX, entity.getFailType(), paramJSONObject, body, extInfoMap);
			LogUtil.d(TAG, "请求失败:" + paramJSONObject.toString() + "," + LOG_ERROR_CODE_EX);
		}
	}

	/**
	 * Copies CLOGGING_TRACE_ID, RootMessageId and x-service-call (stored as gatewayTime) only when
	 * non-empty. wrapCallback creates detail.extLogInfo before calling, so the entries land in a
	 * map that outlives this call.
	 */
	private static void wrapHeadersParams(HashMap<String, String> infoMap, org.json.JSONObject headerJSONObject){
		if(infoMap == null){
			infoMap = new HashMap<String, String>();
		}
		if(headerJSONObject != null){
			String cloggingTraceId = headerJSONObject.optString(RESPONSE_CLOGGING_TRACE_ID, "");
			String rootMsgId = headerJSONObject.optString(RESPONSE_ROOTMSGID, "");
			String gatewayTime = headerJSONObject.optString("x-service-call","");
			if(!TextUtils.isEmpty(cloggingTraceId))
				infoMap.put("CLOGGING_TRACE_ID",cloggingTraceId);
			if(!TextUtils.isEmpty(rootMsgId))
				infoMap.put("RootMessageId",rootMsgId);
			if(!TextUtils.isEmpty(gatewayTime))
				infoMap.put("gatewayTime", gatewayTime);
		}
	}

	/**
	 * 开关打开、不在黑名单中且在白名单中时走 TCP（黑名单优先于白名单）
	 */
	public static boolean needHttpToTcp(String paramString) {
		if(TextUtils.isEmpty(paramString)) return false;
		try{
			// 校验 URL 可解析
			Uri.parse(paramString);
			// Checked in order with short-circuit: the remote switch, then the blacklist, then the
			// whitelist, so the lists are not read when the switch is off. A whitelisted URL that
			// contains a blacklist substring is refused.
			return isHttpToTcpEnabled() &&(!isUrlInSOTPBlackList(paramString))&&isUrlInSOTPWhiteList(paramString);
		}catch(Exception e){
			LogUtil.e("error when parse http tp tcp url", e);
		}
		return false;
	}

	public static List<String> getHttpToTcpBlackList() {
		return getHttpToTcpBlackList(false);
	}

	/**
	 * Matches a case-insensitive substring anywhere in the URL, query included. For example an
	 * entry "soa2/123" also matches ".../soa2/12345/x".
	 */
	public static boolean isUrlInSOTPBlackList(String paramString) {
		if(TextUtils.isEmpty(paramString)) return false;
		List<String> _blackListUrl = getHttpToTcpBlackList();
		if(_blackListUrl != null){
			for(String _item : _blackListUrl){
				if(!TextUtils.isEmpty(_item) && paramString.toLowerCase().contains(_item.toLowerCase())){
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isUrlInSOTPWhiteList(String paramString) {
		List<String> _url = getHttpToTcpWhiteList();
		if(TextUtils.isEmpty(paramString)) return false;
		if (_url == null || _url.isEmpty()) return true;
		try {
			Uri _osUri = Uri.parse(paramString);
			String _path = _osUri.getPath();
			String _host = _osUri.getHost();
			for (String _urlInfo : _url) {
				Uri _testUri = Uri.parse("http://" + _urlInfo);
				if (_path.startsWith(_testUri.getPath()) && StringUtil.equalsIgnoreCase(_host, _testUri.getHost())){
					return true;
				}
			}
			return false;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Blocking send; when no response bean was decoded the response state is set to "1" so callers
	 * can tell the reply is unusable.
	 */
	public static BusinessResponseEntity getAppHttpResponseEntity(BusinessRequestEntity paramBusinessRequestEntity)
	{
		BusinessResponseEntity localBusinessResponseEntity = CommRequestExecutor.sendRequest(paramBusinessRequestEntity, CtripAppHttpResponse.class);
		if ((CtripAppHttpResponse)localBusinessResponseEntity.getResponseBean() == null)
		{
			localBusinessResponseEntity.setResponseState("1");
			localBusinessResponseEntity.setErrorCode(localBusinessResponseEntity.getErrorCode());
			localBusinessResponseEntity.setErrorInfo(localBusinessResponseEntity.getErrorInfo());
		}
		return localBusinessResponseEntity;
	}

	/**
	 * Protocol buffer counterpart of getAppHttpResponseEntity, decoding into the V2 response bean.
	 */
	public static BusinessResponseEntity getAppHttpResponseV2Entity(BusinessRequestEntity paramBusinessRequestEntity)
	{
		BusinessResponseEntity localBusinessResponseEntity = CommRequestExecutor.sendRequest(paramBusinessRequestEntity, CtripAppHttpResponseV2.class);
		if ((CtripAppHttpResponseV2)localBusinessResponseEntity.getResponseBean() == null)
		{
			localBusinessResponseEntity.setResponseState("1");
			localBusinessResponseEntity.setErrorCode(localBusinessResponseEntity.getErrorCode());
			localBusinessResponseEntity.setErrorInfo(localBusinessResponseEntity.getErrorInfo());
		}
		return localBusinessResponseEntity;
	}

	/**
	 * Blocking variant of sendAppHttpRequestForSOAByPB. It repeats the header defaults and method
	 * normalisation of createAppHTTPReqestDetail but ignores the passed-in method once normalised
	 * and uses the caller tag only for local log parameters. Errors yield a result with the
	 * decimal code and no response; success yields errorCode "0" and the decoded bean.
	 */
	public static HTTPToTcpResult sendAppHttpRequestForSOAV2Sync(String paramString1, String paramString2, JSONObject paramCTPageInfoDetail, byte[] paramString3, long paramLong, String paramString4)
	{
		long l = System.currentTimeMillis();
		final CtripAppHttpRequestV2 request = new CtripAppHttpRequestV2();
		if (paramString1 == null)
			paramString1 = "";
		if (paramCTPageInfoDetail == null)
			paramCTPageInfoDetail = new JSONObject();
		String method = StringUtil.equalsIgnoreCase(paramString2, "get") ? "GET" : "POST";
		if (!paramCTPageInfoDetail.containsKey(HEAD_USER_ANGENT))
			paramCTPageInfoDetail.put(HEAD_USER_ANGENT, AppInfoConfig.getAppUserAgent());
		if (!paramCTPageInfoDetail.containsKey(HEAD_ACCEPT))
			paramCTPageInfoDetail.put(HEAD_ACCEPT, HEAD_ACCEPT_JSON);
		if (!paramCTPageInfoDetail.containsKey(HEAD_CONTENT_TYPE))
			paramCTPageInfoDetail.put(HEAD_CONTENT_TYPE, HEAD_CONTENT_TYPE_UTF8);
		JSONObject localJSONObject = new JSONObject();
		paramString1 = paramString1.trim();
		localJSONObject.put(REQUEST_METHOD, method.toUpperCase());
		localJSONObject.put(REQUEST_COOKIES, CookieManager.getInstance()
				.getCookie(paramString1));
		localJSONObject.put(REQUEST_URL, paramString1);
		localJSONObject.put(REQUEST_HEADERS, paramCTPageInfoDetail.toString());
		// As in the asynchronous variant, a null body is sent as one zero byte.
		if(paramString3 == null){
			paramString3 = new byte[1];
		}
		request.metaData = localJSONObject.toJSONString();
		request.bodyData = ByteString.of(paramString3);
		LogUtil.d(TAG, "请求报文metaData：" + request.metaData + ";-----bodyData length:" + (request.bodyData == null ? 0 : request.bodyData.size()));
	    Pair<String,String> _soaCode = parseSOACode(paramString1);
		String serviceCode = "";
		String operation = "";
		HashMap<String, String> extLogInfo = new HashMap<String, String>();
		if(_soaCode != null){
			serviceCode = _soaCode.first;
			operation = _soaCode.second;
		}
		extLogInfo.put("serviceCode",serviceCode);
		extLogInfo.put("operation",operation);
		BusinessRequestEntity businessRequestEntity = BusinessRequestEntity.getInstance();
		businessRequestEntity.setRequestBean(request);
		businessRequestEntity.setShortConn(true);
		businessRequestEntity.setProtocolBuffer(true);
		businessRequestEntity.setLogExtInfo(extLogInfo);
		businessRequestEntity.setTimeoutInterval((int)paramLong);
		businessRequestEntity.setSupportExtention(true);
		// The nanoTime suffix makes each token distinct so concurrent blocking calls do not share
		// a thread-state entry.
		businessRequestEntity.setToken("CtripAppHttpRequestV2_" + System.nanoTime());
		// The token is marked active before the blocking send and always removed in the finally
		// block, including when the send throws.
		ThreadStateManager.setThreadState(businessRequestEntity.getToken(), ThreadStateEnum.activite);
		try{
			BusinessResponseEntity _resp = getAppHttpResponseV2Entity(businessRequestEntity);
			int _errorCode = _resp.getErrorCode();
			long _endTime = System.currentTimeMillis();

			final HashMap<String, String> logParams = new HashMap<String, String>();
			logParams.put(REQUEST_URL, paramString1);
			logParams.put(LOG_LOG_FROM, paramString4);
			logParams.putAll(extLogInfo);

			if (_errorCode != 0) {
				String msg = _errorCode + "";
				logParams.put(LOG_FAIL_TYPE, _resp == null ? 1 + "" : CommTask.getFailCode(_resp.getFailType()));
				logParams.put(REQUEST_COOKIES, CookieManager.getInstance().getCookie(paramString1));
				TaskFailEnum failEnum = TaskFailEnum.NO_FAIL;
				// Here too the 90003 mapping only applies when no entity exists; with an entity
				// its own fail type is used.
				if (_resp != null) {
					failEnum = _resp.getFailType();
				} else if (_errorCode == 90003) {
					failEnum = TaskFailEnum.GET_CONNECTION_FAIL;
				}
				HTTPToTcpResult _httpToTcpResult = new HTTPToTcpResult();
				_httpToTcpResult.errorCode = msg;
				_httpToTcpResult.failEnum = failEnum;
				_httpToTcpResult.requestTag = "";
				_httpToTcpResult.response = null;
				LogUtil.d(TAG, "请求失败:" + msg);
				return _httpToTcpResult;
			} else {
				CtripAppHttpResponseV2 response = (CtripAppHttpResponseV2) _resp.getResponseBean();
				HTTPToTcpResult _httpToTcpResult = new HTTPToTcpResult();
				_httpToTcpResult.errorCode = _errorCode+"";
				_httpToTcpResult.failEnum = _resp.getFailType();
				_httpToTcpResult.requestTag = "";
				_httpToTcpResult.response = response;
				return _httpToTcpResult;
			}
		}finally {
			ThreadStateManager.removeThreadState(businessRequestEntity.getToken());
		}

	}

	/**
	 * Blocking variant of sendAppHttpRequestForSOA: the body text travels inside the JSON envelope
	 * and the reply is decoded into the non-protocol-buffer bean.
	 */
	public static HTTPToTcpResult sendAppHttpRequestForSOASync(String paramString1, String paramString2, JSONObject paramCTPageInfoDetail, String paramString3, long paramLong, String paramString4)
	{
		long l = System.currentTimeMillis();
		CtripAppHttpRequest request = new CtripAppHttpRequest();
		if (paramString1 == null)
			paramString1 = "";
		if (paramCTPageInfoDetail == null)
			paramCTPageInfoDetail = new JSONObject();
		String method = StringUtil.equalsIgnoreCase(paramString2, METHOD_GET) ? METHOD_GET : METHOD_POST;
		if (!paramCTPageInfoDetail.containsKey(HEAD_USER_ANGENT))
			paramCTPageInfoDetail.put(HEAD_USER_ANGENT, AppInfoConfig.getAppUserAgent());
		if (!paramCTPageInfoDetail.containsKey(HEAD_ACCEPT))
			paramCTPageInfoDetail.put(HEAD_ACCEPT, HEAD_ACCEPT_JSON);
		if (!paramCTPageInfoDetail.containsKey(HEAD_CONTENT_TYPE))
			paramCTPageInfoDetail.put(HEAD_CONTENT_TYPE, HEAD_CONTENT_TYPE_UTF8);
		String body = paramString3 == null ? "" : paramString3;
		paramString1 = paramString1.trim();
		JSONObject localJSONObject = new JSONObject();
		localJSONObject.put(REQUEST_HEADERS, paramCTPageInfoDetail.toString());
		localJSONObject.put(REQUEST_COOKIES, CookieManager.getInstance()
				.getCookie(paramString1));
		localJSONObject.put(REQUEST_URL, paramString1);
		localJSONObject.put(REQUEST_METHOD, method.toUpperCase());
		localJSONObject.put(REQUEST_BODY, body);
		request.body = localJSONObject.toString();
		LogUtil.d(TAG, "请求报文：" + request.body);
		Pair<String,String> _soaCode = parseSOACode(paramString1);
		String serviceCode = "";
		String operation = "";
		HashMap<String, String> extLogInfo = new HashMap<String, String>();
		if(_soaCode != null){
			serviceCode = _soaCode.first;
			operation = _soaCode.second;
		}
		extLogInfo.put("serviceCode",serviceCode);
		extLogInfo.put("operation",operation);
		BusinessRequestEntity businessRequestEntity = BusinessRequestEntity.getInstance();
		businessRequestEntity.setRequestBean(request);
		businessRequestEntity.setShortConn(true);
		businessRequestEntity.setLogExtInfo(extLogInfo);
		businessRequestEntity.setTimeoutInterval((int)paramLong);
		businessRequestEntity.setSupportExtention(true);
		// The token uses the same prefix as the protocol buffer variant; uniqueness comes only
		// from the nanoTime suffix.
		businessRequestEntity.setToken("CtripAppHttpRequestV2_" + System.nanoTime());
		ThreadStateManager.setThreadState(businessRequestEntity.getToken(), ThreadStateEnum.activite);
		try{
			BusinessResponseEntity _resp = getAppHttpResponseEntity(businessRequestEntity);
			int _errorCode = _resp.getErrorCode();
			long _endTime = System.currentTimeMillis();

			if (_errorCode != 0) {
				String msg = _errorCode + "";
				TaskFailEnum failEnum = TaskFailEnum.NO_FAIL;
				if (_resp != null) {
					failEnum = _resp.getFailType();
				} else if (_errorCode == 90003) {
					failEnum = TaskFailEnum.GET_CONNECTION_FAIL;
				}
				HTTPToTcpResult _httpToTcpResult = new HTTPToTcpResult();
				_httpToTcpResult.errorCode = msg;
				_httpToTcpResult.failEnum = failEnum;
				_httpToTcpResult.requestTag = "";
				_httpToTcpResult.response = null;
				LogUtil.d(TAG, "请求失败:" + msg);
				return _httpToTcpResult;
			} else {
				CtripAppHttpResponse response = (CtripAppHttpResponse) _resp.getResponseBean();
				HTTPToTcpResult _httpToTcpResult = new HTTPToTcpResult();
				_httpToTcpResult.errorCode = _errorCode+"";
				_httpToTcpResult.failEnum = _resp.getFailType();
				_httpToTcpResult.requestTag = "";
				_httpToTcpResult.response = response;
				return _httpToTcpResult;
			}
		}finally {
			ThreadStateManager.removeThreadState(businessRequestEntity.getToken());
		}

	}

	/**
	 * Path segments are restapi, soa2, service code, then the operation in one of three forms.
	 * "/restapi/soa2/12345/json/getFoo" gives (12345, getFoo). "/restapi/soa2/12345/getFoo.json"
	 * gives (12345, getFoo). Otherwise the URL text after "12345/" is taken up to any "?". Too few
	 * segments throw and yield null.
	 */
	public static Pair<String,String> parseSOACode(String paramSOAUrl){
		try{
			Uri _uri = Uri.parse(paramSOAUrl);
			String _path=_uri.getPath();
			if(_path.startsWith("/restapi/soa2")){
				String serviceCode;
				String operation;
				List<String> pathList = _uri.getPathSegments();
				serviceCode = pathList.get(2);
				if(pathList.get(3).equals("json")){
					operation = pathList.get(4);
				}else if(pathList.get(3).contains(".json")){
					operation = pathList.get(3).replace(".json","");
				}else{
					// The operation is cut from the raw URL just past the first occurrence of the
					// service code and its following slash, so query text is stripped separately
					// below.
					operation = paramSOAUrl.substring(paramSOAUrl.indexOf(serviceCode)+serviceCode.length()+1,paramSOAUrl.length());
					if(!TextUtils.isEmpty(operation)&&operation.contains("?")){
						operation = operation.substring(0,operation.indexOf("?"));
					}
				}
				if(!TextUtils.isEmpty(serviceCode) && !TextUtils.isEmpty(operation)){
					return new Pair<String, String>(serviceCode,operation);
				}
			}
		}catch(Exception ce){
			LogUtil.e("error when parse soa code", ce.getMessage(), ce);
		}
		return null;
	}

	/**
	 * Adapts a CTHTTPClient request: the current millis string serves as sequence id, "Native SOA"
	 * is the caller tag and metrics logging is off. The body bytes are decoded with the platform
	 * default charset.
	 */
	public static String sendCTHTTPRequestBySOTP(CTHTTPClient.RequestDetail requestDetail, final InnerHttpCallback innerHttpCallback){
        return sendAppHttpRequestForSOA(requestDetail.url, requestDetail.method.toString(),
                JSONObject.parseObject(JSON.toJSONString(requestDetail.httpHeaders)), new String(requestDetail.bodyBytes),
                System.currentTimeMillis() + "", requestDetail.timeout, "Native SOA", false, new NetworkRequestCallbackListener() {
                    @Override
                    public void onCallBack(boolean paramBoolean, String paramString1, TaskFailEnum taskFailEnum, JSONObject paramJSONObject, byte[] bodyData, Map<String, String> propertyMap) {
                        if(taskFailEnum == TaskFailEnum.CONNECTION_FAIL){
                            CTHTTPException _exception = new CTHTTPException(7001, CommTask.getFailCode(taskFailEnum),null);
                            innerHttpCallback.onError(_exception,propertyMap);
                        } else {
                            // The result JSON has "status" whenever the gateway answered.
                            // Every other outcome that is not CONNECTION_FAIL reports 7002.
                            String _status = paramJSONObject.getString(CtripAppHttpSotpManager.RESPONSE_RESULT_STATUS);
                            if(StringUtil.isEmpty(_status)){
                                CTHTTPException _exception = new CTHTTPException(7002, CommTask.getFailCode(taskFailEnum),null);
                                innerHttpCallback.onError(_exception,propertyMap);
                            }else{
                                String _httpBodyData = paramJSONObject.getString(CtripAppHttpSotpManager.REQUEST_BODY);
                                if(_httpBodyData == null){
                                    _httpBodyData = "";
                                }
                                // The message equals the HTTP status only for non-200 replies, so
                                // only those four statuses from a decoded failure reach the
                                // anti-bot handler.
                                if(StringUtil.equals(paramString1,"431")
                                        || StringUtil.equals(paramString1,"432")
                                        || StringUtil.equals(paramString1,"429")
                                        || StringUtil.equals(paramString1,"430")) {
                                    SOAHTTPUtil.anitBot(paramString1);
                                }

                                Map<String, String> _headerMap = null;
                                try {
                                    // The response header string is parsed into a string map; a
                                    // parse error or a missing header leaves an empty map rather
                                    // than null.
                                    _headerMap = JSON.parseObject(paramJSONObject.getString(CtripAppHttpSotpManager.RESPONSE_RESPONSE_HEADER),new TypeReference<HashMap<String,String>>() {});
                                }catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                if(_headerMap == null){
                                    _headerMap = new HashMap<String, String>();
                                }
                                // The body text is re-encoded with the platform default charset,
                                // and the status must be numeric because it is parsed as an int
                                // here.
                                innerHttpCallback.onResponse(_headerMap,paramBoolean, Integer.parseInt(_status),paramString1,_httpBodyData.getBytes(),propertyMap);
                            }
                        }
                    }
                });
    }

	/**
	 * errorCode is a decimal string, "0" on success. requestTag is always "". The response is a
	 * CtripAppHttpResponseV2 for the protocol buffer request.
	 */
	public static class HTTPToTcpResult{
		public String        errorCode;
		public TaskFailEnum failEnum;
		public String requestTag;
		public CtripAppHttpResponse response;
	}

	/**
	 * Request state captured at send time and read by wrapCallback when the reply arrives;
	 * headerJson is the same object the caller passed, after defaults were added.
	 */
	public static class AppHTTPReqestDetail
	{
		HashMap<String, String> extLogInfo;
		String fromCode;
		JSONObject headerJson;
		String method;
		String sequenceId;
		String url;
	}

	/**
	 * A null body counts as size 0 and passes; only the body length is checked against
	 * TCP_HTTP_MAX_BODY_SIZE.
	 */
	public static boolean checkSizeHTTPtoSOTP(String paramSOAUrl, byte[] paramByteArray) {
        long _bodySize = paramByteArray == null ? 0 : paramByteArray.length;
        if(_bodySize > TCP_HTTP_MAX_BODY_SIZE) {
            LogUtil.d("needInterceptSOARequest", "bodySize > CtripAppHttpSotpManager.TCP_HTTP_MAX_BODY_SIZE");
            return false;
        }else
            return true;
    }

	/**
	 * 原生 SOTP 开关打开、不在原生黑名单中、host 为 m.app.example 且为 soa2 接口时走 TCP
	 */
	public static boolean needHttpToTcpForSoa(String paramString) {
		if(TextUtils.isEmpty(paramString)) return false;
		try{
			Uri _uri = Uri.parse(paramString);
			// Checked in order: the combined local and remote switch, then the native blacklist,
			// then an exact, case-sensitive host comparison and the soa2 path prefix. A URL
			// without a path throws and is refused.
			return isHttpToTcpEnabledForSoaWithLocal() && (!isUrlInNativeSOTPBlackList(paramString)) &&
					"m.app.example".equals(_uri.getHost()) && _uri.getPath().startsWith("/restapi/soa2");
		}catch(Exception e){
			LogUtil.e("error when parse http tp tcp url", e);
		}
		return false;
	}

	/**
	 * The local flag can only narrow the remote switch. An empty value leaves the remote result,
	 * "false" also keeps it, and any other value such as "true" disables native TCP.
	 */
	public static boolean isHttpToTcpEnabledForSoaWithLocal() {
		String _localSwh = getHttpOverTcpSP().getString("disable_sotp_over_http","");
		if(!StringUtil.isEmpty(_localSwh)){
			boolean b = StringUtil.equals("false",_localSwh);
			return isHttpToTcpEnabledForSoa() && b;
		}else{
			return isHttpToTcpEnabledForSoa();
		}
	}

	public static boolean isUrlInNativeSOTPBlackList(String paramString) {
		if(TextUtils.isEmpty(paramString)) return false;
		List<String> _blackListUrl = getHttpToTcpBlackList(true);
		// getHttpToTcpBlackList always returns a list, possibly empty, so no null check is needed
		// here.
		for(String _item : _blackListUrl){
			if(!TextUtils.isEmpty(_item) && paramString.toLowerCase().contains(_item.toLowerCase())){
				return true;
			}
		}
		return false;
    }

	/**
	 * Missing config means enabled, unparsable JSON means disabled, and otherwise DisableSOTP
	 * decides: {"DisableSOTP":true} returns false.
	 */
	public static boolean isHttpToTcpEnabledForSoa() {
		CtripMobileConfigManager.CtripMobileConfigModel localCtripMobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("NativeMobileHttpToTcpSW");
		if (localCtripMobileConfigModel != null) {
			try {
				org.json.JSONObject localJSONObject = new org.json.JSONObject(localCtripMobileConfigModel.configContent);
				LogUtil.d("isHttpToTcpEnabledForSoa", "isHttpToTcpEnabledForSoa=" + localJSONObject);
				boolean isBlackListNotEmpty = localJSONObject.optBoolean("DisableSOTP", false);
				return !isBlackListNotEmpty;
			} catch (org.json.JSONException localJSONException) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 本地黑名单
	 */
	public static boolean isUrlInLocalBlackList(String paramString) {
		if(paramString == null) return false;
		// Both the URL and each entry are lower-cased, so for example "getappconfig.json" in any
		// casing matches.
		paramString = paramString.toLowerCase();
		return paramString.contains("/restapi/soa2/16647/getABTestData.json".toLowerCase()) ||
			paramString.contains("/restapi/soa2/12378/GetAppConfig.json".toLowerCase()) ||
			paramString.contains("/restapi/soa2/10919/GetHomepageNotification.json".toLowerCase()) ||
			paramString.contains("/restapi/h5api/searchapp/search".toLowerCase()) ||
			paramString.contains("12378/getserveripv2.json".toLowerCase()) ||
			paramString.contains("/restapi/soa2/12378/getserverip.json".toLowerCase()) ||
			paramString.contains("/restapi/soa2/15766/json/getPackage".toLowerCase());
	}

	/**
	 * Reads BlackListForAndroid from the native or web config category and keeps only non-empty
	 * strings. A missing or malformed config yields an empty list.
	 */
	public static List<String> getHttpToTcpBlackList(boolean isNative) {
		List<String> list =  new ArrayList<String>();
		String key = "MobileHttpToTcpSW";
		if(isNative){
			key = "NativeMobileHttpToTcpSW";
		}
		CtripMobileConfigManager.CtripMobileConfigModel localCtripMobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory(key);
		if (localCtripMobileConfigModel != null) {
			try{
				org.json.JSONObject localJSONObject = new org.json.JSONObject(localCtripMobileConfigModel.configContent);
				LogUtil.d("getHttpToTcpBlackList", "isNative:"+isNative+" jsonData:"+localJSONObject.toString());
				JSONArray array = localJSONObject.optJSONArray("BlackListForAndroid");
				for(int i =0;array != null && i < array.length();i++){
					String item = array.optString(i,"");
					if(!TextUtils.isEmpty(item)){
						list.add(item);
					}
				}
			}catch (JSONException e){
				LogUtil.e("errhr when parse BlackListForAndriod", e);
			}
		}
		return list;
	}

	public static List<String> getHttpToTcpWhiteList() {
		// A fresh copy each call, so clearing it never touches the shared default list.
		List<String> _whitList = new ArrayList<String>(httpToTcpDefaultWhiteList);
		CtripMobileConfigManager.CtripMobileConfigModel model = CtripMobileConfigManager.getMobileConfigModelByCategory("MobileHttpToTcpSW");
		if(model != null){
			String content = model.configContent;
			try{
				org.json.JSONObject json = new org.json.JSONObject(content);
				// The clear only runs after the config parsed. A malformed config therefore keeps
				// the defaults, while a valid config without EnableHostPath leaves an empty list
				// that isUrlInSOTPWhiteList treats as "allow all".
				_whitList.clear();
				JSONArray array = json.optJSONArray("EnableHostPath");
				for(int i =0;array != null && i < array.length();i++){
					String item = array.optString(i,"");
					if(!TextUtils.isEmpty(item)){
						_whitList.add(item);
					}
				}
			}catch (JSONException e){
				LogUtil.e("error when parse EnableHostPath", e);
			}
		}
		return _whitList;
	}

	/**
	 * Same rule as isHttpToTcpEnabledForSoa but for the web category: no config means enabled, a
	 * parse error means disabled.
	 */
	public static boolean isHttpToTcpEnabled() {
		CtripMobileConfigManager.CtripMobileConfigModel localCtripMobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("MobileHttpToTcpSW");
		if (localCtripMobileConfigModel != null){
			try{
				org.json.JSONObject localJSONObject = new org.json.JSONObject(localCtripMobileConfigModel.configContent);
				boolean disableSOTP = localJSONObject.optBoolean("DisableSOTP",false);
				return !disableSOTP;
			}catch (JSONException localJSONException){
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads the same local flag as isHttpToTcpEnabledForSoaWithLocal and returns true for any
	 * non-empty value other than "false".
	 */
	public static boolean isHttpsIgnoreOpen() {
		String _localSwh = getHttpOverTcpSP().getString("disable_sotp_over_http","");
		if(StringUtil.isEmpty(_localSwh)){
			return false;
		}else{
			return !StringUtil.equals("false",_localSwh);
		}
	}

	public synchronized static SharedPreferences getHttpOverTcpSP() {
		if(httpovertcpSP == null){
			// Mode 0 is Context.MODE_PRIVATE; the preferences need an application context, so
			// FoundationContextHolder must be initialised before the first call.
			httpovertcpSP = FoundationContextHolder.getContext().getSharedPreferences("BaseNetworkHttpOverTcpStorageSP", 0);
		}
		return httpovertcpSP;
	}
}
