/*
 * Captures one request or response exchange as a log record. fromRequest and fromResponse decode a
 * data segment's head prefix, head and body bytes with the segment's charset and pass them to
 * buildLog. buildLog adds the task's token, service code, trace code and status text, plus the
 * current thread, the calling method and the client ids. Log type 1 marks a request and 2 a
 * response, and toJson flattens the record into a JSON object under snake_case keys.
 */
package ctrip.business.comm;

import ctrip.foundation.config.AppInfoConfig;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class DataLog {
	private Integer platformCode;
	private String ip;
	private String port;
	private String token;
	private String serviceCode;
	private String threadId;
	private String callerInfo;
	private Integer logType;
	private String dataHeadPrefix;
	private String dataHead;
	private String dataBody;
	private long occurTime;
	/**
	 * Client ids start as empty strings rather than null, so toJson always emits both keys;
	 * org.json drops a key put with a null value, as happens for any other field never set.
	 */
	private String clientId = "";
	private String clientIdCreatedByClient = "";

	public Integer getPlatformCode() {
		return platformCode;
	}

	public void setPlatformCode(Integer platformCode) {
		this.platformCode = platformCode;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public String getCallerInfo() {
		return callerInfo;
	}

	public void setCallerInfo(String callerInfo) {
		this.callerInfo = callerInfo;
	}

	public Integer getLogType() {
		return logType;
	}

	public void setLogType(Integer logType) {
		this.logType = logType;
	}

	public String getDataHeadPrefix() {
		return dataHeadPrefix;
	}

	public void setDataHeadPrefix(String dataHeadPrefix) {
		this.dataHeadPrefix = dataHeadPrefix;
	}

	public String getDataHead() {
		return dataHead;
	}

	public void setDataHead(String dataHead) {
		this.dataHead = dataHead;
	}

	public String getDataBody() {
		return dataBody;
	}

	public void setDataBody(String dataBody) {
		this.dataBody = dataBody;
	}

	public long getOccurTime() {
		return occurTime;
	}

	public void setOccurTime(long occurTime) {
		this.occurTime = occurTime;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientIdCreatedByClient() {
		return clientIdCreatedByClient;
	}

	public void setClientIdCreatedByClient(String clientIdCreatedByClient) {
		this.clientIdCreatedByClient = clientIdCreatedByClient;
	}
    /**
     * A JSONException is printed and any other throwable ignored; either way the object is
     * returned with whatever keys were put before the failure.
     */
    public JSONObject toJson() {
    	JSONObject json = new JSONObject();
    	try {
        	try {
            	json.put("client_id", getClientId());
            	json.put("client_id_createByClient", getClientIdCreatedByClient());
            	json.put("platform_code", getPlatformCode());
            	json.put("ip", getIp());
            	json.put("port", getPort());
            	json.put("token", getToken());
            	json.put("service_code", getServiceCode());
            	json.put("thread_id", getThreadId());
            	json.put("caller_info", getCallerInfo());
            	json.put("log_type", getLogType());
            	json.put("data_headPrefix", getDataHeadPrefix());
            	json.put("data_head", getDataHead());
            	json.put("data_body", getDataBody());
            	json.put("occur_time", getOccurTime());
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
    	} catch (Throwable t) {
    		
    	}
        return json;
    }
    
    
	/**
	 * Returns null for a null segment, and also when the segment's charset name is unsupported,
	 * after logging the exception.
	 */
	public static DataLog fromRequest(CommTask t, RequestDataBean dataSeg) {
		if (dataSeg == null) {
			return null;
		}

		DataLog log = null;

		byte[] body = dataSeg.body;
		byte[] head = dataSeg.head;
		byte[] headPrefix = dataSeg.headPrefix;
		String charsetName = dataSeg.charsetName;

		try {
			log = buildLog(t, new String(headPrefix, charsetName), new String(head, charsetName), new String(body, charsetName), 1);
		} catch (UnsupportedEncodingException e) {
			CommLogUtil.d("data_log", "UnsupportedEncodingException:" + e);
		}

		return log;
	}


	/**
	 * Works like fromRequest, but the charset comes from the response's encoding code: UTF-8 for 1
	 * and GBK otherwise.
	 */
	public static DataLog fromResponse(CommTask t, ResponseDataBean dataSeg) {
		if (dataSeg == null) {
			return null;
		}

		DataLog log = null;

		byte[] body = dataSeg.getBodyData();
		byte[] head = dataSeg.getHeadData();
		byte[] headPrefix = dataSeg.getHeadPrefixData();
		String charsetName = dataSeg.getCharsetName();

		try {
			log = buildLog(t, new String(headPrefix, charsetName), new String(head, charsetName), new String(body, charsetName), 2);
		} catch (UnsupportedEncodingException e) {
			CommLogUtil.d("data_log", "UnsupportedEncodingException:" + e);
		}

		return log;
	}


	private static DataLog buildLog(CommTask t, String headPrefix, String head, String body, int logType) {
		DataLog log = new DataLog();
		// The platform code is fixed at 1 for every record.
		log.setPlatformCode(1);
		log.setToken(t.getToken());
		log.setServiceCode(t.getServiceCode());
		log.setThreadId("" + Thread.currentThread().getId());
		// Stack index 2 counts back from locateCaller (0) through buildLog (1) to fromRequest or
		// fromResponse, so the recorded caller is that factory method.
		log.setCallerInfo(locateCaller(2));
		log.setLogType(logType);
		log.setDataHeadPrefix(headPrefix);
		log.setDataHead(head);
		log.setDataBody(body);
		// Stored in whole seconds since the epoch; for example, 1500 ms becomes 1.
		log.setOccurTime(System.currentTimeMillis() / 1000);
		log.setIp(t.getTraceCode());
		log.setPort(t.getStatusCodeText());
		log.setClientId(AppInfoConfig.getClientId());
		log.setClientIdCreatedByClient(CommConfig.getInstance().getClientIDProvider().getClientId());
		return log;
	}


	/**
	 * Builds a fresh stack trace and formats frame idx as #Class.method()|:line.
	 */
	private static String locateCaller(int idx) {

		Throwable exp = new Throwable().fillInStackTrace();
		StackTraceElement stack[] = exp.getStackTrace();
		StackTraceElement caller = stack[idx];

		return "#" + caller.getClassName() + "." + caller.getMethodName() + "()|:" + caller.getLineNumber();
	}
}
