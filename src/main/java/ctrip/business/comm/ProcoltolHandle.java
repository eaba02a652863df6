/*
 * Builds outgoing request frames and parses incoming response frames for the comm protocol. A
 * request's header is either fixed-width ASCII fields (version 5) or a length-prefixed serialized
 * RequestHead (version 6). It is gzip-compressed together with the business body, optionally
 * passed through EncodeUtil, and preceded by a 14-byte prefix of length, handle type and version.
 * A response's first 6 bytes give the handle type and version, which decide how the rest is
 * decoded and split into head and body, and failure responses also get error details parsed from
 * the body.
 */
package ctrip.business.comm;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.handle.Serialize;
import ctrip.business.handle.SerializeReader;
import ctrip.business.handle.SerializeWriter;
import ctrip.business.model.header.RequestHead;
import ctrip.business.model.header.ResponseHead;
import ctrip.business.model.header.SerializeCode;
import ctrip.business.util.ListUtil;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.GzipUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Random;

public class ProcoltolHandle {
	/**
	 * Shared by all serial numbers; it only supplies the low four decimal digits.
	 */
	private static Random random = new Random();
	/**
	 * Version 6 is used only when the entity supports extensions and the cookie manager has the
	 * TCP head enabled; every other case takes the fixed-width version 5 head.
	 */
	public static RequestDataBean buileRequest(byte[] pRequestBytes,
			BusinessRequestEntity pBusinessRequestEntity) throws Exception {
		if (!pBusinessRequestEntity.isSupportExtention()) {
			return getRequestDataBean(pRequestBytes, pBusinessRequestEntity);
		}
		else {
			if (CookieManager.getInstance().getTcpHeadEnable()) {
				return getRequestDataBeanV6(pRequestBytes, pBusinessRequestEntity);
			}
			else {
				return getRequestDataBean(pRequestBytes, pBusinessRequestEntity);
			}
		}
	}

	private static RequestDataBean getRequestDataBean(byte[] pRequestBytes,
			BusinessRequestEntity pBusinessRequestEntity) throws IOException {
		String realServiceCode = pBusinessRequestEntity.getRequestBean().getRealServiceCode();
		RequestDataBean dataBean = new RequestDataBean();
		dataBean.serialNumber = getSerialNumber();
		byte[] headDataBytes = buileRequestHead(pBusinessRequestEntity, dataBean.serialNumber);
		byte[] realDataBytes;
		int dataHandleType;
		// Handle type 2 means gzip then EncodeUtil.Encode, chosen when the service code needs it
		// or the entity asks for encryption; type 1 is gzip alone. buileResponse undoes these
		// steps in reverse for the same type codes.
		if (CommConfig.isNeedCtripEnc(realServiceCode) || pBusinessRequestEntity.isNeedEncrypted()) {
			byte[] commDataBytes = GzipUtil.compress(headDataBytes,
					pRequestBytes);
			realDataBytes = EncodeUtil.Encode(commDataBytes);
			dataHandleType = 2;
		} else {
			realDataBytes = GzipUtil.compress(headDataBytes, pRequestBytes);
			dataHandleType = 1;
		}

		// The length counts the 6 bytes of handle type and version plus the payload, not itself; a
		// 100-byte payload gives 106.
		byte[] headPrefixBytes = buileRequestHeadOfPrefix(
				realDataBytes.length + 6, dataHandleType);

		// head and body stay unprocessed for logging, headAndBody is the processed payload, and
		// totelData is the prefix followed by that payload, the complete frame.
		dataBean.head = headDataBytes;
		dataBean.body = pRequestBytes;
		dataBean.dataHandleType = dataHandleType;
		dataBean.headPrefix = headPrefixBytes;
		dataBean.headAndBody = realDataBytes;
		dataBean.totelData = ListUtil.combineByteArr(headPrefixBytes,
				realDataBytes);
		dataBean.charsetName = CommConfig
				.getCharsetByRequestEntity(pBusinessRequestEntity);
		return dataBean;
	}

	private static long getSerialNumber() {

		// Shifts the millisecond time four decimal places and adds a random 0 to 9999; for
		// example, 1234 ms gives 12,340,000 to 12,349,999, and current clock values still fit in a
		// long.
		return System.currentTimeMillis() * 10000 + random.nextInt(10000);
	}

	/**
	 * Same steps as getRequestDataBean, but with the serialized version 6 head and a prefix
	 * carrying version 6.
	 */
	private static RequestDataBean getRequestDataBeanV6(byte[] pRequestBytes,
			BusinessRequestEntity pBusinessRequestEntity) throws IOException {
		String realServiceCode = pBusinessRequestEntity.getRequestBean().getRealServiceCode();
		RequestDataBean dataBean = new RequestDataBean();
		dataBean.serialNumber = getSerialNumber();
		byte[] headDataBytes = buileRequestHeadV6(pBusinessRequestEntity, dataBean.serialNumber);
		byte[] realDataBytes;
		int dataHandleType;
		if (CommConfig.isNeedCtripEnc(realServiceCode) || pBusinessRequestEntity.isNeedEncrypted()) {
			byte[] commDataBytes = GzipUtil.compress(headDataBytes,
					pRequestBytes);
			realDataBytes = EncodeUtil.Encode(commDataBytes);
			dataHandleType = 2;
		} else {
			realDataBytes = GzipUtil.compress(headDataBytes, pRequestBytes);
			dataHandleType = 1;
		}

		byte[] headPrefixBytes = buileRequestHeadOfPrefixV6(
				realDataBytes.length + 6, dataHandleType);

		dataBean.head = headDataBytes;
		dataBean.body = pRequestBytes;
		dataBean.dataHandleType = dataHandleType;
		dataBean.headPrefix = headPrefixBytes;
		dataBean.headAndBody = realDataBytes;
		dataBean.totelData = ListUtil.combineByteArr(headPrefixBytes,
				realDataBytes);
		dataBean.charsetName = CommConfig
				.getCharsetByRequestEntity(pBusinessRequestEntity);
		return dataBean;
	}

	/**
	 * Writes fields of widths 8, 4 and 2, filling the 14 bytes the writer is sized for, with the
	 * version fixed at 5.
	 */
	private static byte[] buileRequestHeadOfPrefix(int pDataLength,
			int pDataHandleType) throws UnsupportedEncodingException {
		byte[] reulstBytes = null;
		SerializeWriter writer = new SerializeWriter(14, "ASCII");
		writer.writeInt(pDataLength, 8);
		writer.writeInt(pDataHandleType, 4);
		writer.writeInt(5, 2);
		reulstBytes = writer.toByteArr();
		return reulstBytes;
	}

	/**
	 * Fixed-width fields in order: encoding 2, system code 2, language 2, user id 20, client id
	 * 20, client token 20, version 8, source id 8, extra source id 8, service code 8, serial
	 * number 20 and auth token 64.
	 */
	private static byte[] buileRequestHead(
			BusinessRequestEntity pBusinessRequestEntity, long serialNumber)
			throws UnsupportedEncodingException {
		String realServiceCode = pBusinessRequestEntity.getRequestBean().getRealServiceCode();

		byte[] reulstBytes = null;
		SerializeWriter writer = new SerializeWriter(118, "ASCII");
		// The encoding type is sent as its enum ordinal minus one; for example, ordinal 2 becomes
		// 1.
		writer.writeString(pBusinessRequestEntity.getCommEncodingType()
				.ordinal() - 1 + "", 2);
		writer.writeString(AppInfoConfig.getSystemCode(), 2);
		writer.writeString(AppInfoConfig.getAppLanguage(), 2);
		writer.writeString(AppInfoConfig.getUserId(), 20);
		writer.writeString(AppInfoConfig.getClientId(), 20);
		writer.writeString(CommConfig.getInstance().getClientIDProvider().getClientId(), 20);
		writer.writeString(AppInfoConfig.getAppInnerVersionCode(), 8);
		writer.writeString(AppInfoConfig.getSourceId(), 8);

		// Stays empty when no SOTP params provider is configured.
		String exSourceId = "";
		if (CommConfig.getInstance().getSotpParamsProvider() != null)
			exSourceId = CommConfig.getInstance().getSotpParamsProvider().getExtraData();
		writer.writeString(exSourceId,8);

		writer.writeString(realServiceCode, 8);
		writer.writeString(serialNumber + "", 20);
		String authToken = AppInfoConfig.getUserAuth();
		// Concatenation turns a null token into the four characters null.
		writer.writeString(authToken + "", 64);
		reulstBytes = writer.toByteArr();
		return reulstBytes;
	}

	/**
	 * The first 6 bytes hold the handle type (4 wide) and version (2 wide) with no length field.
	 * Handle types other than 1 and 2 leave the rest as received.
	 */
	public static ResponseDataBean buileResponse(byte[] pResponseBytes)
			throws Exception {
		ResponseDataBean dataBean = new ResponseDataBean();
		byte[] prefixData = ListUtil.subByteArr(pResponseBytes, 0, 6);
		byte[] eledat = ListUtil.subByteArr(pResponseBytes, 6);
		buileResponseHeadOfPrefix(prefixData, dataBean);

		if (dataBean.getDataHandleType() == 2) {
			eledat = EncodeUtil.Decode(eledat);
			eledat = GzipUtil.uncompress(eledat);
		} else if (dataBean.getDataHandleType() == 1) {
			eledat = GzipUtil.uncompress(eledat);
		}

		// Version 6 heads are length-prefixed serialized messages; every other version is read as
		// the fixed 73-byte layout.
		if (dataBean.getVersion() == 6)
		{
			return getResponseDataBeanV6(dataBean, prefixData, eledat);
		}
		else
		{
			return getResponseDataBean(dataBean, prefixData, eledat);
		}
	}
	private static ResponseDataBean getResponseDataBean(ResponseDataBean dataBean, byte[] pPrefixData, byte[] pEleData)
	{
		// 73 = 2 encoding + 2 result + 20 token + 8 service code + 20 message number + 20 client
		// id + 1 last flag, matching buileResponseHead.
		byte[] headData = ListUtil.subByteArr(pEleData, 0, 73);
		byte[] bodyData = ListUtil.subByteArr(pEleData, 73);
		dataBean.setHeadPrefixData(pPrefixData);
		dataBean.setHeadData(headData);
		dataBean.setBodyData(bodyData);
		buileResponseHead(headData, dataBean);

		// Only failure responses have their body parsed for error info here.
		if (dataBean.getResponseCode() == ResponseDataBean.RESPONSE_CODE_FAIL) {
			buileResponseErrorInfo(dataBean, bodyData);
		}
		return dataBean;
	}

	private static ResponseDataBean getResponseDataBeanV6(ResponseDataBean dataBean, byte[] pPrefixData, byte[] pEleData) {
		// the serialized head is preceded by its 4-digit length
		SerializeReader reader = new SerializeReader(pEleData, "ASCII");
		int headLength = reader.readInt(4);
		byte[] headData = ListUtil.subByteArr(pEleData, 4, headLength);
		// For example, a head length of 50 puts the body at index 54.
		byte[] bodyData = ListUtil.subByteArr(pEleData, 4+headLength);
		dataBean.setHeadPrefixData(pPrefixData);
		dataBean.setHeadData(headData);
		dataBean.setBodyData(bodyData);
		buileResponseHeadV6(headData, dataBean);
		if (dataBean.getResponseCode() == ResponseDataBean.RESPONSE_CODE_FAIL) {
			buileResponseErrorInfo(dataBean, bodyData);
		} 
		return dataBean;
	}

	/**
	 * Body layout is a 10-wide error code, a 4-wide debug length, the debug text, a 4-wide info
	 * length and the info text. The strings use the charset from the response's encoding code, so
	 * the head must be parsed first.
	 */
	private static void buileResponseErrorInfo(ResponseDataBean pDataBean,
			byte[] bodyData) {
		String charsetName = pDataBean.getCharsetName();
		SerializeReader readerBody = new SerializeReader(bodyData, charsetName);
		int errorCode = readerBody.readInt(10);
		String errorDebugLength = readerBody.readInt(4) + "";
		String debugInfor = readerBody.readString(Integer
				.parseInt(errorDebugLength));
		String errorInforLength = readerBody.readInt(4) + "";
		String errorInfor = readerBody.readString(Integer
				.parseInt(errorInforLength));
		pDataBean.setErrorCode(errorCode);
		pDataBean.setDebugInfor(debugInfor);
		pDataBean.setErrorInfor(errorInfor);
	}

	private static void buileResponseHeadOfPrefix(byte[] pPrefixHeadBytes,
			ResponseDataBean pDataBean) {
		SerializeReader reader = new SerializeReader(pPrefixHeadBytes, "ASCII");
		// The 4-wide handle type comes first, then the 2-wide version: the same last two fields a
		// request prefix carries.
		String dataHandleType = reader.readInt(4) + "";
		String vession = reader.readInt(2) + "";
		pDataBean.setDataHandleType(Integer.parseInt(dataHandleType));
		pDataBean.setVersion(Integer.parseInt(vession));
	}

	private static void buileResponseHead(byte[] pResponseHeadBytes,
			ResponseDataBean pDataBean) {
		SerializeReader reader = new SerializeReader(pResponseHeadBytes,
				"ASCII");
		int encodingType = reader.readInt(2);
		String resultCode = reader.readInt(2) + "";
		String token = reader.readString(20);
		String serviceCode2 = reader.readString(8);
		String messageNumber = reader.readString(20);
		String clientId = reader.readString(20);
		String isLast = reader.readInt(1) + "";
		pDataBean.setEncodingCode(encodingType);
		pDataBean.setResponseCode(Integer.parseInt(resultCode));
		pDataBean.setToken(token);
		pDataBean.setServiceCode(serviceCode2);
		pDataBean.setMessageNumber(messageNumber);
		pDataBean.setClientId(clientId);
		// Only a flag value of 1 marks the last message; any other value reads as false.
		pDataBean.setIsLast(Integer.parseInt(isLast) == 1 ? true : false);
	}

	private static byte[] buileRequestHeadOfPrefixV6(int pDataLength,
			int pDataHandleType) throws UnsupportedEncodingException {
		byte [] reulstBytes = null;
		SerializeWriter writer = new SerializeWriter(14, "ASCII");
		writer.writeInt(pDataLength, 8);
		writer.writeInt(pDataHandleType, 4);
		writer.writeInt(6, 2);
		reulstBytes = writer.toByteArr();
		return reulstBytes;
	}

	private static byte[] buileRequestHeadV6(BusinessRequestEntity pBusinessRequestEntity, long serialNumber) throws IOException {
		String realServiceCode = pBusinessRequestEntity.getRequestBean().getRealServiceCode();
		// Ordinal minus one must map to a SerializeCode; otherwise the request fails with an
		// IOException before any head is built.
		int encodType = pBusinessRequestEntity.getCommEncodingType().ordinal() - 1;
		SerializeCode serializeCode = SerializeCode.fromInt(encodType);
		if (serializeCode == null) {
			throw new IOException("Encoding" + encodType + "编码方式不支持");
		}

		byte[] reulstBytes = null;
		RequestHead requestHead = new RequestHead();

		requestHead.serializeCode = serializeCode;
		requestHead.systemCode = AppInfoConfig.getSystemCode();
		requestHead.language = AppInfoConfig.getAppLanguage();
		requestHead.userId = AppInfoConfig.getUserId();
		requestHead.clientId = AppInfoConfig.getClientId();
		requestHead.clientToken = CommConfig.getInstance().getClientIDProvider().getClientId();
		requestHead.clientVersion = AppInfoConfig.getAppInnerVersionCode();
		requestHead.sourceId = AppInfoConfig.getSourceId();
		requestHead.exSourceId = CommConfig.getInstance().getSotpParamsProvider() == null ? ""
				: CommConfig.getInstance().getSotpParamsProvider().getExtraData();
		requestHead.serviceCode = realServiceCode;
		requestHead.messageNumber = serialNumber + "";
		requestHead.authToken = AppInfoConfig.getUserAuth();
		requestHead.extentionList = CookieManager.getInstance().getCookieToExtentions();
		requestHead.appId = AppInfoConfig.getAppId();
		// Market data is added to the extension list before serialization, so it goes out in this
		// head.
		if (pBusinessRequestEntity.isMarketTrack())
			CookieManager.getInstance().trackMarketData(requestHead.extentionList);
		byte[] headMsg = Serialize.writeMessage(requestHead);

		// The result is a 4-wide length followed by the serialized head, the same shape
		// getResponseDataBeanV6 reads from responses.
		int headMsgLength = headMsg.length;
		SerializeWriter writer = new SerializeWriter(4, "ASCII");
		writer.writeInt(headMsgLength, 4);

		reulstBytes = ListUtil.combineByteArr(writer.toByteArr(), headMsg);
		return reulstBytes;
	}

	private static void buileResponseHeadV6(byte[] pResponseHeadBytes, ResponseDataBean pDataBean) {
		ResponseHead responseHead = (ResponseHead)Serialize.readMessage(pResponseHeadBytes, ResponseHead.class);
		pDataBean.setEncodingCode(responseHead.serializeCode.getValue());
		pDataBean.setResponseCode(responseHead.responseCode);
		pDataBean.setToken(responseHead.clientToken);
		pDataBean.setServiceCode(responseHead.serviceCode);
		pDataBean.setMessageNumber(responseHead.messageNumber);
		pDataBean.setClientId(responseHead.clientId);
		pDataBean.setIsLast(responseHead.isLast);
		// Both the gateway time and the cookie updates come from the response head's extension
		// list.
		pDataBean.setGatewayTime(CookieManager.getInstance().getGatewayTime(responseHead.extentionList));
		CookieManager.getInstance().UpdateCookiesOrNot(responseHead.extentionList);
	}
}
