/*
 * Carries one outgoing request: the payload bean, the class expected for the reply, and the
 * transport settings a sender reads through the getters. Objects come only from the two
 * getInstance factories, since the constructor is private. The three-argument factory fills the
 * bean, encoding type and response class, and every other field keeps its default until a setter
 * changes it. No setter checks its input except setTimeoutInterval.
 */
package ctrip.business;

import ctrip.business.util.CommEncodingType;

import java.util.HashMap;

public class BusinessRequestEntity {
    /**
     * Null until setRequestBean or the three-argument factory sets it.
     */
    private CtripBusinessBean requestBean;	//请求的数据

    /**
     * Defaults to 0; read and written through getBusinessID and setBusinessID.
     */
    private int businessId;
    /**
     * Null until setToken is called.
     */
    private String token;

    /**MB是否短连接*/
    private boolean shortConn = false;	//默认使用长连接
	/**MB是否时间耗尽或网络故障后重试*/
    private boolean needRetry = true;

    private boolean needEncrypted = false;	//是否加密 true 加密
    private boolean utf8Encoded = true;	//编码
    private boolean protocolBuffer = false;	//是否使用PB

    private boolean jsonFormatEncode = false;	//如果不使用PB的话，是否使用Json格式传输

    private boolean needLoggingTraceId = false;	//是否需要打印日志
    private String traceId = "";	//日志编号

    // 请求超时.如果服务器一直没有回复，最长多长时间后（毫秒）不再等待。
    private int timeoutInterval = 15000;

    public static enum eCommEncodingType {
    }

    /**
     * Starts as None, so an entity from the no-argument factory has no encoding chosen until
     * setCommEncodingType is called.
     */
    private CommEncodingType commEncodingType = CommEncodingType.None;	//通信数据类型

    private boolean supportExtension = false;
	  private boolean marketTrack = false;	//是否记录通道日志，默认为False

    /**
     * Null until setLogExtInfo is called; the getter hands back the same map object that was
     * stored, not a copy.
     */
    private HashMap<String, String> logExtInfo;

    /**
     * Null unless set; the three-argument factory stores whatever class it is given, including
     * null.
     */
    private Class<?> responseClass;

    //私有构造，通过getInstance创建对象
    private BusinessRequestEntity(){
    }

    /**
     * Returns an entity with every field at its default: long connection, retry on, no encryption,
     * UTF-8, neither protocol buffer nor JSON, a 15000 ms timeout and no bean.
     */
    public static BusinessRequestEntity getInstance(){
        return new BusinessRequestEntity();
    }

    /**
     * Takes a raw Class, which setResponseClass accepts as Class<?>; the three setter calls touch
     * separate fields, so their order does not matter.
     */
    public static BusinessRequestEntity getInstance(CtripBusinessBean request, CommEncodingType commEncodingType, Class responseClass){
        BusinessRequestEntity entity = new BusinessRequestEntity();
        entity.setResponseClass(responseClass);
        entity.setRequestBean(request);
        entity.setCommEncodingType(commEncodingType);
        return entity;
    }

    public int getBusinessID() {
        return businessId;
    }

    public void setBusinessID(int businessId) {
        this.businessId = businessId;
    }

    public void setRequestBean(CtripBusinessBean requestBean) {
        this.requestBean = requestBean;
    }

    public CtripBusinessBean getRequestBean() {
        return requestBean;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isShortConn() {
        return shortConn;
    }

    public void setShortConn(boolean shortConn) {
        this.shortConn = shortConn;
    }

    public boolean isNeedRetry() {
        return needRetry;
    }

    public void setNeedRetry(boolean needRetry) {
        this.needRetry = needRetry;
    }

    public boolean isNeedEncrypted() {
        return needEncrypted;
    }

    public void setNeedEncrypted(boolean needEncrypted) {
        this.needEncrypted = needEncrypted;
    }

    public boolean isUTF8Encoded() {
        return utf8Encoded;
    }

    public void setUTF8Encoded(boolean uTF8Encoded) {
        this.utf8Encoded = uTF8Encoded;
    }

    public boolean isProtocolBuffer() {
        return protocolBuffer;
    }

    public void setProtocolBuffer(boolean protocolBuffer) {
        this.protocolBuffer = protocolBuffer;
    }

    public boolean isJsonFormatEncode() {
        return jsonFormatEncode;
    }

    /**
     * The setter name differs from the getter isJsonFormatEncode, but both use the same field.
     */
    public void setJsonFormat(boolean jsonFormatEncode) {
        this.jsonFormatEncode = jsonFormatEncode;
    }

    public boolean isNeedLoggingTraceID() {
        return needLoggingTraceId;
    }

    public void setNeedLoggingTraceID(boolean needLoggingTraceId) {
        this.needLoggingTraceId = needLoggingTraceId;
    }

    public String getTraceID() {
        return traceId;
    }

    public void setTraceID(String traceId) {
        this.traceId = traceId;
    }

    public int getTimeoutInterval() {
        return timeoutInterval;
    }

    public void setTimeoutInterval(int timeoutInterval) {
        // Zero and negative values are ignored rather than stored: setTimeoutInterval(0) or
        // setTimeoutInterval(-5) leaves the previous value, such as the default 15000, while 30000
        // replaces it.
        if (timeoutInterval > 0)
            this.timeoutInterval = timeoutInterval;
    }

    public void setCommEncodingType(CommEncodingType commEncodingType) {
        this.commEncodingType = commEncodingType;
    }

    public CommEncodingType getCommEncodingType() {
        return commEncodingType;
    }

    /**
     * The accessors are spelled Extention while the field is supportExtension; both refer to the
     * same flag.
     */
    public boolean isSupportExtention() {
        return supportExtension;
    }

    public void setSupportExtention(boolean supportExtention) {
        this.supportExtension = supportExtention;
    }

    public boolean isMarketTrack() {
        return marketTrack;
    }

    public void setMarketTrack(boolean marketTrack) {
        this.marketTrack = marketTrack;
    }

    public HashMap<String, String> getLogExtInfo() {
        return logExtInfo;
    }

    public void setLogExtInfo(HashMap<String, String> logExtInfo) {
        this.logExtInfo = logExtInfo;
    }

    public Class<?> getResponseClass() {
        return responseClass;
    }

    public void setResponseClass(Class<?> responseClass) {
        this.responseClass = responseClass;
    }
}
