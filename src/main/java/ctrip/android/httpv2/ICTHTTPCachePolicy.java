/*
 * Derives a cache key for a request, stores a response for it and returns a stored one.
 */
package ctrip.android.httpv2;

public interface ICTHTTPCachePolicy {
    String getCacheKey(CTHTTPClient.RequestDetail requestDetail);

    boolean cacheResponse(CTHTTPClient.RequestDetail requestDetail, CTHTTPClient.CacheResponse cacheResponse);

    CTHTTPClient.CacheResponse getCacheResponse(CTHTTPClient.RequestDetail requestDetail);
}
