/*
 * Runs a business request synchronously and turns the finished task into a response entity.
 * sendRequest builds a CommTask, serializes the request bean according to its encoding type, and
 * hands the task to AsyncSendHelper with a timeout, but only while the task still reports success
 * and is not cancelled. handleResponse then deserializes the body, notifies the single static
 * callback, records timings, logs monitor events, and maps the task outcome to a response state
 * and error code. refreshClientId reuses sendRequest to fetch a new client id. It is guarded by
 * the static enabledFlag and the class lock, so two refreshes never run at the same time.
 */
package ctrip.business.comm;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.CtripBusinessBean;
import ctrip.business.ErrorCodeFromServerEnum;
import ctrip.business.ServerExceptionDefine;
import ctrip.business.ThreadStateEnum;
import ctrip.business.ThreadStateManager;
import ctrip.business.handle.Serialize;
import ctrip.business.model.ClientIDRequest;
import ctrip.business.model.ClientIDResponse;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.ExceptionUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Set;

/**
 * 同步请求实现
 * 
 */
public class CommRequestExecutor {

	/**
	 * Always returns a new entity, even after a failure; the response bean is set only when the
	 * task succeeded, was not cancelled, and the server answered with response code 0. The trace
	 * id is the client id and the task serial number joined by "|".
	 */
	static BusinessResponseEntity handleResponse(long sendTime, CommTask task, BusinessRequestEntity businessEntity, Class<?> responseType) {
		BusinessResponseEntity businessResponseEntity = BusinessResponseEntity.getInstance();
		task.setFinishDate(DateUtil.getCurrentTime());
		businessEntity.setTraceID(AppInfoConfig.getClientId() + "|" + task.getSerialNumber());
		businessResponseEntity.setTraceId(businessEntity.getTraceID());
		businessResponseEntity.setFailType(task.getFailType());
		businessResponseEntity.setConnectionID(task.getIpInfo());
		// Starts the clock for deserialization and the callback; the elapsed time is stored as the
		// task's totalTime once the callback returns.
		long deserialTime = System.currentTimeMillis();
		if (task.isSuccess() && !task.isCancelled()) {
			ResponseDataBean responseData = task.getResponseData();
			//反序列化,解析出responseBean
			if ((responseData != null) && (responseData.getResponseCode() == 0)) {
				businessResponseEntity.setResponseBean(deserializeResponse(responseType, task));
				// The callback receives true only on the code-0 path, and it is called before
				// timings are logged and before the response state is filled.
				if (callback != null) {
					CommLogUtil.e("AsyncConnection","sotp success");
					callback.onResponse(task, true);
				}
			} else {
				if(callback!=null) {
					CommLogUtil.e("AsyncConnection","sotp failed:"+(responseData==null?"null":responseData.getResponseCode()));
					callback.onResponse(task, false);
				}
			}
		} else {
			if(callback!=null) {
				CommLogUtil.e("AsyncConnection","sotp failed:"+task.getFailType());
				callback.onResponse(task, false);
			}
		}
		task.setTotalTime(System.currentTimeMillis() - deserialTime);
		// Subtracts the stored serialization, connect and deserialize durations from the time
		// elapsed since the send; for example 500 ms elapsed, 20 ms serialization, 0 ms connect
		// and 30 ms deserialization give 450 ms.
		task.setReceiveTime(System.currentTimeMillis() - sendTime - task.getSendTime() - task.getConnectTime() - task.getTotalTime());
		// Logging runs before the response state is decided, so the monitor tags reflect the task
		// itself, not the state set below.
		logTaskFinish(businessEntity, task, sendTime);
		CommLogUtil.writeCommLog(task);
		// 根据task的执行结果和response_entity的值处理服务器返回事件。
		if(task.isCancelled()){//请求cancel
			businessResponseEntity.setResponseState("2");
		} else if (task.isServerBusy()) {//反爬虫数据
			if (CommConfig.getInstance().getServerCodeActionPolicy() != null) {
				CommConfig.getInstance().getServerCodeActionPolicy().handleAntiBot();
			}
			businessResponseEntity.setResponseState("2");
		} else if (task.isLimitReached()) {//限流
			if (CommConfig.getInstance().getServerCodeActionPolicy() != null) {
				CommConfig.getInstance().getServerCodeActionPolicy().handleLimit(
						task.getResponseData().getErrorInfor());
			}
			businessResponseEntity.setResponseState("2");
		} else {//填充返回状态
			fillResponseState(businessResponseEntity, task);
			// 将task的listener置为null
			task.setListener(null);
		}
		return businessResponseEntity;
	}

	/**
	 * True while a client id refresh is running; a caller that sees it set returns at once instead
	 * of waiting for the running refresh or repeating it.
	 */
	private static boolean enabledFlag = false;

	/**
	 * Replaces the one process-wide callback; handleResponse reads it for every request on every
	 * thread, and null means no notification.
	 */
	public static void setCallback(ResponseCallback callback) {
		CommRequestExecutor.callback = callback;
	}

	private static ResponseCallback callback = null;
	public static interface ResponseCallback {
		public void onResponse(CommTask task, boolean result);
	}


	/**
	 * 同步请求
	 */
	public static BusinessResponseEntity sendRequest(BusinessRequestEntity businessEntity,Class<?> responseType) {
		// Serialization happens here, on the calling thread; if it fails, the task keeps a null
		// request body and the fail type SERIALIZE_REQUEST_FAIL.
		CommTask task = createTask(businessEntity);

		long sendTime = System.currentTimeMillis();
	    // A task that already reports failure or cancellation is never sent; handleResponse still
	    // runs and maps its state.
	    if(task.isSuccess()&&task.isCancelled()==false) {
	       AsyncSendHelper.sendWithTimeout(task);
        }

	    //会对Response进行解析操作。
		return handleResponse(sendTime, task, businessEntity, responseType);
	}

	/**
	 * Only marks the token as cancelled in ThreadStateManager; any effect on a running task comes
	 * through that manager.
	 */
	public static void cancelThreadState(String threadState) {
		ThreadStateManager.setThreadState(threadState, ThreadStateEnum.cancel);
	}

	public static void closeConnections() {
		AsyncSendHelper.shutdown();;
	}

	/**
	 * Returns without a request when a provider exists, already holds a client id, and the current
	 * id differs from the fixed value compared below. A refresh therefore happens only when there
	 * is no provider, the provider has no id, or the current id equals that value.
	 */
	public static void refreshClientId() {
		// 获取待替换的ClientId
		String currentClientId = AppInfoConfig.getClientId();
		if (CommConfig.getInstance().getClientIDProvider() != null && CommConfig.getInstance().getClientIDProvider().hasClientId()
				&& !currentClientId.equalsIgnoreCase("32001091610005461113")) {
			return;
		}
		// A quick unlocked check; the check inside the lock repeats it for a thread that passed
		// this point just before another thread set the flag.
		if (enabledFlag) {
			return;
		}

		synchronized (CommRequestExecutor.class) {
			if (enabledFlag) {
				return;
			}
			// The flag is cleared in the finally block while the lock is still held, so a thread
			// already blocked on the lock sees false and runs a refresh of its own afterwards.
			enabledFlag = true;

			boolean isSuccess = false;
			long sendTime = System.currentTimeMillis();
			String deviceId = DeviceUtil.getDeviceID();
			String newClientId = "";
			try {
				// The timestamp makes the token distinct for each refresh. It is marked active
				// before the send and finished only on the normal path, so after an exception it
				// stays in the activite state.
				String token = "refreshClientID" + System.currentTimeMillis();

				ThreadStateManager.setThreadState(token, ThreadStateEnum.activite);

				ClientIDRequest request = new ClientIDRequest();
				request.deviceID = deviceId;
				BusinessRequestEntity entity = BusinessRequestEntity.getInstance();
				entity.setToken(token);
				entity.setProtocolBuffer(true);

				entity.setRequestBean(request);

				entity.setShortConn(true);
				BusinessResponseEntity responseEntity = CommRequestExecutor.sendRequest(entity, ClientIDResponse.class);
				ClientIDResponse response = (ClientIDResponse) responseEntity.getResponseBean();

				// If the state is "0" but the bean is null, dereferencing clientID throws, the
				// catch block logs it, and the refresh counts as failed.
				if (responseEntity.getResponseState().equals("0") && !StringUtil.emptyOrNull(response.clientID)) {
					newClientId = response.clientID;


					if (CommConfig.getInstance().getClientIDProvider() != null) {
						CommConfig.getInstance().getClientIDProvider().setClientId(newClientId);
					}
					isSuccess = true;
				}

				ThreadStateManager.setThreadState(token, ThreadStateEnum.finish);
			} catch (Exception e) {
				String error = ExceptionUtil.getExceptionDetailInfor(e);
				CommLogUtil.e("client_id_error_tag", error);
				CommLogUtil.logTrace("o_client_id_error", error);
			} finally {
				// 监控
				float sendTotalTime = (System.currentTimeMillis() - sendTime) / 1000F;
				HashMap<String, String> tags = new HashMap<String, String>();
				tags.put("currentClientID", currentClientId);
				tags.put("newClientID", newClientId);
				tags.put("deviceID", deviceId);
				tags.put("bundleId", "NEW_BUNDLE_ID");
				tags.put("originDeviceId", deviceId);
				if (isSuccess) {
					CommLogUtil.logMonitor("o_clientid_success", sendTotalTime, tags);
				} else {
					CommLogUtil.logMonitor("o_clientid_fail", sendTotalTime, tags);
				}
				enabledFlag = false;
			}
		}
	}

	/**
	 * The connect time starts at zero, and the task's sendTime field holds the serialization
	 * duration in milliseconds, not a send time; handleResponse and logTaskFinish read it with
	 * that meaning.
	 */
	static CommTask createTask(BusinessRequestEntity businessEntity) {
		CommTask task = new CommTask(businessEntity);
		task.setConnectTime(0);
		task.setStartTime(System.currentTimeMillis());
		long serialTime = System.currentTimeMillis();
		task.buildRequest(serializeRequest(task));
		task.setSendTime(System.currentTimeMillis() - serialTime);
		return task;
	}

	/**
	 * 序列化业务请求
	 */
	private static byte[] serializeRequest(CommTask task) {
		// Returns null on any exception, after marking the task SERIALIZE_REQUEST_FAIL. The
		// PB-family types use Serialize.writeMessage; the Json-family types send the bean's JSON
		// body as UTF-8 bytes; all other types, SotpJson among them, use Serialize.serialize with
		// the charset CommConfig picks for the entity.
		byte[] requestBytes = null;
		try {

			BusinessRequestEntity entity = task.getRequestEntity();
			switch (entity.getCommEncodingType()) {
				case PB:
				case PBJson:
				case PBSotp:
					requestBytes = Serialize.writeMessage(entity.getRequestBean());
					break;
				case Json:
				case JsonPB:
				case JsonSotp:
					//直接赋值
					requestBytes = entity.getRequestBean().getJsonBody().getBytes("UTF-8");
					break;
				case Normal:
				case UTF8:
				case SotpPB:
				default:
					String encoding = CommConfig.getCharsetByRequestEntity(entity);
					requestBytes = Serialize.serialize(entity.getRequestBean(),encoding);
					break;
			}
		} catch (Exception e) {
			task.setFailType(TaskFailEnum.SERIALIZE_REQUEST_FAIL);
			task.setException(e);
		}
		return requestBytes;
	}

	/**
	 * 反序列化服务器返回
	 */
	private static CtripBusinessBean deserializeResponse(Class<?> type, CommTask task) {
		// Request and response formats can differ for one encoding type. PBJson writes protobuf
		// but reads JSON, and JsonPB writes JSON but reads protobuf. For PBJson, Json and SotpJson
		// the result is a plain CtripBusinessBean that holds the raw body as a UTF-8 string, not
		// an instance of type. Any exception returns null and marks SERIALIZE_RESPONSE_FAIL.
		CtripBusinessBean responseBean = null;
		try {
			BusinessRequestEntity entity = task.getRequestEntity();
			ResponseDataBean responseData = task.getResponseData();
			//反序列化为BusinessResponseBean派生类
			switch (entity.getCommEncodingType()) {
				case Normal:
				case UTF8:
					String charset = responseData.getCharsetName();
					responseBean = (CtripBusinessBean) Serialize.deserialize(responseData.getBodyData(),type,charset);
					break;
				case SotpPB:
				case PB:
				case JsonPB:
					responseBean = Serialize.readMessage(responseData.getBodyData(), type);
					break;
				case PBJson:
				case Json:
				case SotpJson:
					responseBean = new CtripBusinessBean();
					responseBean.setRealServiceCode(entity.getRequestBean().getRealServiceCode());
					responseBean.setCharsetName("UTF-8");
					byte[] bytes = responseData.getBodyData();
					responseBean.setJsonBody(new String(bytes, "UTF-8"));
					break;
				case JsonSotp:
					responseBean = (CtripBusinessBean) Serialize.deserialize(responseData.getBodyData(), type, "UTF-8");
					break;
				case PBSotp:
				default:
					charset = responseData.getCharsetName();
					responseBean = (CtripBusinessBean) Serialize.deserialize(responseData.getBodyData(),type,charset);
					break;
			}
		} catch (Exception e) {
			task.setFailType(TaskFailEnum.SERIALIZE_RESPONSE_FAIL);
			task.setException(e);
		}
		return responseBean;
	}

	/**
	 * 填充服务器返回的相关状态
	 */
	private static void fillResponseState(BusinessResponseEntity businessResponseEntity, CommTask task) {
		// For a task that got a response: code 0 gives state "0" with error code 0. Code 1 gives
		// state "1" with the server's error enum, and then 10001 with the server's text, or 90004
		// with a default message when the text is empty. Any other code gives 90004.
		if (task.isSuccess()) {
			ResponseDataBean responseData = task.getResponseData();
			switch (responseData.getResponseCode()) {
				case 0: {
					businessResponseEntity.setResponseState("0");
					businessResponseEntity.setErrorCode(0);
					businessResponseEntity.setErrorInfo("");
				}
					break;
				case 1: {//报错响应
					businessResponseEntity.setResponseState("1");
					businessResponseEntity.errorCodeFromServer = ErrorCodeFromServerEnum.getEnumByValue(responseData.getErrorCode());
					String errorInfor = responseData.getErrorInfor();
					if (StringUtil.emptyOrNull(errorInfor)) {//服务器没有指定错误文案
						businessResponseEntity.setErrorCode(90004);
						businessResponseEntity.setErrorInfo(
								ServerExceptionDefine.getErrorMessageWithFailTask(90004, task));
					} else {//服务器指定了错误文案
						businessResponseEntity.setErrorCode(10001);
						businessResponseEntity.setErrorInfo(errorInfor);
					}
				}
					break;
				default:
					businessResponseEntity.setResponseState("1");
					businessResponseEntity.setErrorCode(90004);
					businessResponseEntity.setErrorInfo(
							ServerExceptionDefine.getErrorMessageWithFailTask(90004, task));
				break;
			}
		} else {//没收到响应
			businessResponseEntity.setResponseState("1");
			// The exception type is checked before isFailed, so a task that timed out and is also
			// marked failed gets 90003, not 90004. A task with neither condition gets 90002.
			if(task.getException() instanceof SocketTimeoutException){
				businessResponseEntity.setErrorCode(90003);
				businessResponseEntity.setErrorInfo(
						ServerExceptionDefine.getErrorMessageWithFailTask(90003, task));
			}else if (task.isFailed()) {
				businessResponseEntity.setErrorCode(90004);
				businessResponseEntity.setErrorInfo(
						ServerExceptionDefine.getErrorMessageWithFailTask(90004, task));
			} else {
				businessResponseEntity.setErrorCode(90002);
				businessResponseEntity.setErrorInfo(
						ServerExceptionDefine.getErrorMessageWithFailTask(90002, task));
			}
		}
	}

	/**
	 * Does nothing in the production environment. Pairs appear as "key:value | " in HashMap order,
	 * which is unspecified. The outcome word depends only on whether failTypeCode equals "(-200)",
	 * ignoring case, so the map must hold a non-null failTypeCode.
	 */
	private static void logFinishTags(String tag, HashMap<String, String> tags) {
		if (CommLogUtil.isProductEnv()) {
			return;
		}

		StringBuilder builder = new StringBuilder();
		Set<String> keys = tags.keySet();
		for (String key : keys) {
			builder.append(key);
			builder.append(":");
			builder.append(tags.get(key));
			builder.append(" | ");
		}
		if(tags.get("failTypeCode").equalsIgnoreCase("(-200)")){
            builder.append("success");
        }else builder.append("fail");
		CommLogUtil.d(tag, builder.toString());
	}

	/**
	 * All durations are taken in milliseconds and logged as seconds; for example a realCost of
	 * 2350 ms is logged as 2.35.
	 */
	private static void logTaskFinish(BusinessRequestEntity request, CommTask task, long sendTime) {
		long realCost = System.currentTimeMillis() - sendTime;
		String networkType = NetworkStateUtil.getNetworkTypeInfo();
		String throwable = task.getException() != null ? ExceptionUtil.getExceptionDetailInfor(task.getException()) : "";
		String charset = CommConfig.getCharsetByRequestEntity(request);
		// isUTF8 is "1" only when the entity's charset matches "UTF-8", ignoring case.
		String isUTF8 = charset.equalsIgnoreCase("UTF-8") ? "1" : "0";
		String gatewaytTime = "";
		if (task.getResponseData() != null) {
			gatewaytTime = task.getResponseData().getGatewayTime();
		}
		HashMap<String, String> tags = new HashMap<String, String>();
		// If filling the tags throws, the stack trace is printed and logging continues with
		// whatever tags were already put.
		try {
			tags.put("businessCode", task.getServiceCode());
			tags.put("failTypeCode", task.getFormattedFailType());
			tags.put("exception", throwable);

            tags.put("serverIP",task.getTraceCode());
            tags.put("serverPort",task.getStatusCodeText());

			tags.put("serialNumber", task.getSerialNumber());
			tags.put("networkInfo", networkType);

			tags.put("taskRequestCount", String.valueOf(task.getRetryIndex()));// 使用TASK重试的次数
			tags.put("connRequestCount", String.valueOf(task.getListener() == null ? 0L : task.getListener().getEndTime()));
	        tags.put("totalTime", String.valueOf(realCost/1000F));
			tags.put("connTime", String.valueOf(task.getConnectTime()/1000F));
			tags.put("serialTime", String.valueOf(task.getSendTime()/1000F));
			tags.put("serviceTime", String.valueOf(task.getReceiveTime()/1000F));
			tags.put("sendTime", String.valueOf(task.getParseTime()/1000F));
			tags.put("receiveTime", String.valueOf(task.getCompleteTime()/1000F));
			tags.put("deserialTime", String.valueOf(task.getTotalTime()/1000F));


			tags.put("gatewayTime", gatewaytTime);
			tags.put("requestSize", String.valueOf(task.getRequestBytes() == null ? 0 : task.getRequestBytes().length));
			tags.put("responseSize", String.valueOf(task.getResponseBytes() == null ? 0 : task.getResponseBytes().length));
			tags.put("isShortConn", "0");
			tags.put("isUTF8", isUTF8);
			tags.put("retried", task.isReused() ? "1" : "0");
			tags.put("oversea", task.isClosed() ? "1" : "0");

			tags.put("isCancelled",task.isCancelled()?"1":"0");
			tags.put("antiBot", task.isServerBusy() ? "1" : "0");

			tags.put("traceID",  request.getTraceID());
			tags.put("log",task.getRemark());

			tags.put("extention", CookieManager.getInstance().getJsonExtentions());

			tags.put("isUseAsyncSocket", task.isFromCache() ? "1" : "0");

			tags.put("socket_v2_version",  "12031503");
			tags.put("aliveTime",  task.getPingScore()+"");
			tags.put("connectionID",  task.getIpInfo()+"");
			tags.put("requestTime", String.valueOf(task.getQueueTime()/1000F));
			tags.put("socketException",  String.valueOf(task.isFromPool()));

			tags.put("apiVersion",task.getServiceName());
			tags.put("acceleration", task.getConnectionType()!=null&&task.getConnectionType() == AsyncConnection.ConnectionType.AKAMAIM ? "1" : "0");

			// Each failed address is followed by a comma, so two addresses a and b give "a,b,".
			if(task.getFailedIps()!=null){
				StringBuilder usedAddress = new StringBuilder();
				for(String ip:task.getFailedIps()){
					usedAddress.append(ip+",");
				}
				tags.put("usedAddress",usedAddress.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Entries supplied by the caller are added last and replace any built-in tag with the same
		// key.
		if (request.getLogExtInfo() != null) {//使用方自己填充的字段
			tags.putAll(request.getLogExtInfo());
		}

		// Candidate addresses are joined with a trailing "-", so a and b give "a-b-".
		if (task.candidateIps != null) {
			StringBuilder steps = new StringBuilder();
			for(String ip:task.candidateIps){
				steps.append(ip+"-");
			}
			tags.put("testSteps",steps.toString());
		}

		logFinishTags("task_finish_tag", tags);
		// Exactly one monitor event is sent: cancel takes priority over success, and success over
		// fail.
		if(task.isCancelled()){
			CommLogUtil.logMonitor("o_task_cancel", realCost/1000F,tags);
		}else if (task.isSuccess()) {//请求成功
			CommLogUtil.logMonitor("o_task_success", realCost/1000F,tags);
		} else {//失败
			CommLogUtil.logMonitor("o_task_fail", realCost/1000F,tags);
		}
	}
}
