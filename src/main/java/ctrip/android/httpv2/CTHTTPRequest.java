/*
 * Holds one HTTP request's settings and builds them fluently: each setter stores the value and
 * returns this. The defaults are POST, retry disabled, a timeout of 15 * 1000, caching and
 * encryption off, and the common head on. Each instance gets its own random request tag when it is
 * created.
 */
package ctrip.android.httpv2;

import com.alibaba.fastjson.JSONObject;

import ctrip.foundation.util.MD5;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CTHTTPRequest<M> {
    protected String url;
    protected HTTPMethod method = HTTPMethod.POST;
    protected Map<String,String> httpHeaders;
    protected Object bodyData;
    protected String mediaType = null;
    protected boolean disableRetry = true;
    /**
     * Defaults to 15 * 1000 = 15000.
     */
    protected long timeout = 15 * 1000;
    protected boolean enableCache = false;
    protected CTHTTPClient.CacheConfig cacheConfig = null;
    protected CTHTTPClient.RetryConfig retryConfig;
    protected ICTHTTPSerializePolicy serializePolicy;
    protected ICTHTTPCachePolicy cachePolicy;
    protected Class<M> responseClass;
    /**
     * Set during field initialization, so every new request, including those from
     * buildHTTPRequest, already has a tag.
     */
    protected String requestTag = generateRequestTag();
    protected boolean isSOA = false;
    protected boolean enableEncrypt = false;
    protected boolean disableSOTPProxy = false;
    protected String from ;
    /**
     * Package-private with no accessor, so only code in this package can read or set it.
     */
    boolean intercepted;
    protected String innerRequestTag;
    protected boolean useCommonHead = true;
    protected List<SOAExtension> soaExtensions;

    public enum HTTPMethod{
        GET,
        POST
    }

    /**
     * Sets only url, body and response class; every other field keeps its default.
     */
    public static <M> CTHTTPRequest<M> buildHTTPRequest(String url, Object bodyData, Class<M> resClass){
        CTHTTPRequest<M> request = new CTHTTPRequest<>();
        request.url = url;
        request.bodyData = bodyData;
        request.responseClass = resClass;
        return request;
    }

    /**
     * The response class is fastjson's JSONObject, which DefaultCTHTTPSerializePolicy returns as
     * parsed, without a second parse into a class.
     */
    public static CTHTTPRequest<JSONObject> buildHTTPRequestForJson(String url, Object bodyData){
        return buildHTTPRequest(url,bodyData,JSONObject.class);
    }

    public String getUrl() {
        return url;
    }

    public CTHTTPRequest<M> url(String url) {
        this.url = url;
        return this;
    }

    public HTTPMethod getMethod() {
        return method;
    }

    public CTHTTPRequest<M> method(HTTPMethod method) {
        this.method = method;
        return this;
    }

    public Map<String, String> getHttpHeaders() {
        return httpHeaders;
    }

    /**
     * Stores the given map reference itself, so later changes by the caller show up in this
     * request.
     */
    public CTHTTPRequest<M> httpHeaders(Map<String, String> httpHeaders) {
        this.httpHeaders = httpHeaders;
        return this;
    }

    public boolean isDisableRetry() {
        return disableRetry;
    }

    public CTHTTPRequest<M> disableRetry(boolean disableRetry) {
        this.disableRetry = disableRetry;
        return this;
    }

    public long getTimeout() {
        return timeout;
    }

    public CTHTTPRequest<M> timeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public CTHTTPRequest<M> enableCache(boolean enableCache) {
        this.enableCache = enableCache;
        return this;
    }

    public CTHTTPRequest<M> cachePolicy(ICTHTTPCachePolicy cachePolicy){
        this.cachePolicy = cachePolicy;
        return this;
    }

    /**
     * This overload with no argument is the getter, and the one-argument overload is the setter.
     */
    public ICTHTTPCachePolicy cachePolicy(){
        return this.cachePolicy;
    }

    public CTHTTPRequest<M> cacheConfig(CTHTTPClient.CacheConfig cacheConfig) {
        this.cacheConfig = cacheConfig;
        return this;
    }

    public CTHTTPRequest<M> retryConfig(CTHTTPClient.RetryConfig retryConfig) {
        this.retryConfig = retryConfig;
        return this;
    }

    public CTHTTPRequest<M> mediaType(String mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public CTHTTPRequest<M> serializePolicy(ICTHTTPSerializePolicy serializePolicy) {
        this.serializePolicy = serializePolicy;
        return this;
    }

    public String getRequestTag() {
        return requestTag;
    }

    public Object getBodyData() {
        return bodyData;
    }

    public boolean isEnableEncrypt() {
        return enableEncrypt;
    }

    public CTHTTPRequest<M> enableEncrypt(boolean enableEncrypt) {
        this.enableEncrypt = enableEncrypt;
        return this;
    }

    public boolean isDisableSOTPProxy() {
        return disableSOTPProxy;
    }

    public CTHTTPRequest<M> disableSOTPProxy(boolean disableSOTPProxy) {
        this.disableSOTPProxy = disableSOTPProxy;
        return this;
    }

    public String getFrom() {
        return from;
    }

    public CTHTTPRequest<M> from(String from) {
        this.from = from;
        return this;
    }

    public static class SOAExtension {
        public String name;
        public String value;

        public SOAExtension(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    public CTHTTPRequest<M> setSOAExtensions(List<SOAExtension> soaExtension){
        this.soaExtensions = soaExtension;
        return this;
    }

    public List<SOAExtension> getSoaExtensions() {
        return soaExtensions;
    }

    public CTHTTPRequest<M> setUseCommonHead(boolean useCommonHead) {
        this.useCommonHead = useCommonHead;
        return this;
    }

    /**
     * Despite its name, this sets the flag and returns this for chaining.
     */
    public CTHTTPRequest<M> isSOA(boolean isSOA ){
        this.isSOA = isSOA;
        return this;
    }

    public boolean isUseCommonHead() {
        return useCommonHead;
    }

    /**
     * Hashes System.nanoTime() joined with a random UUID, so two requests created in the same
     * nanosecond still get different tags.
     */
    private static String generateRequestTag(){
        return MD5.hex(String.valueOf(System.nanoTime()) + UUID.randomUUID().toString());
    }
}
