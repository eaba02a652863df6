/*
 * Cache policy that gives no key, stores nothing (returns false) and finds no cached response, so
 * caching never takes effect.
 */
package ctrip.android.httpv2;

public class DefaultCTHTTPCachePolicy implements ICTHTTPCachePolicy {
    @Override
    public String getCacheKey(CTHTTPClient.RequestDetail requestDetail) {
        return null;
    }

    @Override
    public boolean cacheResponse(CTHTTPClient.RequestDetail requestDetail, CTHTTPClient.CacheResponse cacheResponse) {
        return false;
    }

    @Override
    public CTHTTPClient.CacheResponse getCacheResponse(CTHTTPClient.RequestDetail requestDetail) {
        return null;
    }
}
