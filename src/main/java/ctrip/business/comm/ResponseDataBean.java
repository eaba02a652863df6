/*
 * Holds one parsed response: the prefix's handle type and version, and the head's encoding, result
 * code, token, service code, message number, client id and last flag. It also keeps the raw
 * prefix, head and body bytes, error details for failures, and a gateway time. Result codes are 0
 * for success, 1 for failure and 2 for repeat.
 */
package ctrip.business.comm;

public class ResponseDataBean {
	public static final int RESPONSE_CODE_SUCCESS = 0;
	public static final int RESPONSE_CODE_FAIL = 1;
	public static final int RESPONSE_CODE_REPEAT = 2;

	private int length = 0;
	private int dataHandleType = 0;
	/**
	 * Version from the prefix; 6 selects the serialized head layout and anything else the fixed
	 * one.
	 */
	private int version = 0;
	/**
	 * Set from the response head and read only by getCharsetName.
	 */
	private int encodingCode = 0;
	/**
	 * Defaults to failure, so a bean whose head was never parsed reads as failed.
	 */
	private int responseCode = RESPONSE_CODE_FAIL;
	private String token = "";
	private String serviceCode = "";
	/**
	 * Unlike the other text fields, this starts as null until a head is parsed.
	 */
	private String messageNumber;
	private String clientId = "";
	private boolean isLast = false;
	private int errorCode = 0;
	private String debugInfor = "";
	private String errorInfor = "";
	/**
	 * Raw byte arrays are stored and returned as given, with no copy.
	 */
	private byte[] bodyData = null;
	private byte[] headPrefixData = null;
	private byte[] headData = null;
	private String gatewayTime = "";

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getDataHandleType() {
		return dataHandleType;
	}

	public void setDataHandleType(int dataHandleType) {
		this.dataHandleType = dataHandleType;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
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

	public String getMessageNumber() {
		return messageNumber;
	}

	public void setMessageNumber(String messageNumber) {
		this.messageNumber = messageNumber;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public boolean isLast() {
		return isLast;
	}

	public void setIsLast(boolean isLast) {
		this.isLast = isLast;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getDebugInfor() {
		return debugInfor;
	}

	public void setDebugInfor(String debugInfor) {
		this.debugInfor = debugInfor;
	}

	public String getErrorInfor() {
		return errorInfor;
	}

	public void setErrorInfor(String errorInfor) {
		this.errorInfor = errorInfor;
	}

	public byte[] getBodyData() {
		return bodyData;
	}

	public void setBodyData(byte[] bodyData) {
		this.bodyData = bodyData;
	}

	public byte[] getHeadPrefixData() {
		return headPrefixData;
	}

	public void setHeadPrefixData(byte[] headPrefixData) {
		this.headPrefixData = headPrefixData;
	}

	public byte[] getHeadData() {
		return headData;
	}

	public void setHeadData(byte[] headData) {
		this.headData = headData;
	}

	public void setEncodingCode(int encodingCode) {
		this.encodingCode = encodingCode;
	}

	public String getGatewayTime() {
		return gatewayTime;
	}

	public void setGatewayTime(String gatewayTime) {
		this.gatewayTime = gatewayTime;
	}
	/**
	 * Picks the charset for decoding body text: encoding code 1 gives UTF-8, and every other
	 * value, including the default 0, gives GBK.
	 */
	public String getCharsetName() {
		if (encodingCode == 1) {
			return "UTF-8";
		} else {
			return "GBK";
		}
	}
}
