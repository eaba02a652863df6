/*
 * Exercises CTHTTPClient's typed path, where a plain request object is sent to the local SoaServer
 * and the reply comes back either as a response bean or as a CTHTTPError. The send helper gives
 * each request a callback that stores either outcome in one reference. It then runs the main
 * looper through HttpTestSupport.await until that reference is set. Tests steer the server through
 * its down, packages and delays tables, clearing down and delays after use. One test plugs in an
 * in-memory cache policy so that the second of two identical requests is answered from cache.
 */
package ctrip.android.httpv2;

import android.app.Application;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import ctrip.android.http.HttpTestSupport;
import replacement.SoaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CTHTTPClientTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SoaServer server;

    @Before
    public void setUp() throws Exception {
        server = HttpTestSupport.start();
    }

    /**
     * Plain bean with no base class; its public fields form the request, and the server records
     * deviceId against the client id it issues.
     */
    public static class IdRequest {
        public String appId = "5133";
        public String platformCode = "2";
        public String deviceId = "dev-1";
    }

    public static class IdResponse {
        public String clientId;
    }

    /**
     * Returns Object because the result is either a CTHTTPResponse or a CTHTTPError; callers cast
     * to what they expect, so the wrong outcome shows up as a ClassCastException.
     */
    private Object send(CTHTTPRequest<IdResponse> request) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<IdResponse>() {
            public void onResponse(CTHTTPResponse<IdResponse> response) { result.set(response); }
            public void onError(CTHTTPError error) { result.set(error); }
        });
        HttpTestSupport.await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void sendsRequestObjectAndReadsResponseBean() throws Exception {
        CTHTTPResponse<IdResponse> response = (CTHTTPResponse<IdResponse>) send(
                CTHTTPRequest.buildHTTPRequest("12538/createclientid.json", new IdRequest(), IdResponse.class));
        assertEquals(200, response.statusCode);
        // The server maps each issued client id to the device id it was sent with, so this proves
        // both that the request fields arrived and that the reply was parsed into the bean.
        assertEquals("dev-1", server.clientIds.get(response.responseBean.clientId));
    }

    @Test
    public void reportsServerErrorUnparsableBodyAndTimeout() throws Exception {
        // Marking the path as down makes the server answer with status 500, which the client
        // passes to onError with that status code.
        server.down.add("12538/createclientid.json");
        CTHTTPError error = (CTHTTPError) send(CTHTTPRequest.buildHTTPRequest("12538/createclientid.json", new IdRequest(), IdResponse.class));
        assertEquals(500, error.statusCode);
        server.down.clear();

        // Serves a package from a new empty temporary folder; its URL is given in full rather than
        // as a path under the base URL, and the resulting error carries code -106.
        server.packages.put("zipped", new SoaServer.Pkg("Hybrid", 1, folder.newFolder("zipped")));
        error = (CTHTTPError) send(CTHTTPRequest.buildHTTPRequest("http://127.0.0.1:" + server.port() + "/package/zipped.zip", new IdRequest(), IdResponse.class));
        assertEquals(-106, error.exception.errorCode);

        // A 6000 ms server delay exceeds the 5000 ms timeout set on the request, so the call ends
        // in an error with code -109, well inside await's ten-second limit.
        server.delays.put("12538/createclientid.json", 6000L);
        error = (CTHTTPError) send(CTHTTPRequest.buildHTTPRequest("12538/createclientid.json", new IdRequest(), IdResponse.class).timeout(5000));
        assertEquals(-109, error.exception.errorCode);
        server.delays.clear();
    }

    @Test
    public void fastCacheHitReachesTheCaller() throws Exception {
        // A one-slot array lets the anonymous policy keep the last stored CacheResponse; keying by
        // URL makes both identical requests share it.
        final CTHTTPClient.CacheResponse[] stored = new CTHTTPClient.CacheResponse[1];
        ICTHTTPCachePolicy memory = new ICTHTTPCachePolicy() {
            public String getCacheKey(CTHTTPClient.RequestDetail detail) { return detail.url; }
            public boolean cacheResponse(CTHTTPClient.RequestDetail detail, CTHTTPClient.CacheResponse response) { stored[0] = response; return true; }
            public CTHTTPClient.CacheResponse getCacheResponse(CTHTTPClient.RequestDetail detail) { return stored[0]; }
        };
        // A FAST cache with a 60000 ms lifetime on both requests; the second is expected back
        // marked fromCache with the same clientId as the first.
        CTHTTPClient.CacheConfig fast = new CTHTTPClient.CacheConfig(60000, CTHTTPClient.CacheType.FAST);
        CTHTTPResponse<IdResponse> first = (CTHTTPResponse<IdResponse>) send(CTHTTPRequest.buildHTTPRequest(
                "12538/createclientid.json", new IdRequest(), IdResponse.class).cacheConfig(fast).cachePolicy(memory));
        CTHTTPResponse<IdResponse> cached = (CTHTTPResponse<IdResponse>) send(CTHTTPRequest.buildHTTPRequest(
                "12538/createclientid.json", new IdRequest(), IdResponse.class).cacheConfig(fast).cachePolicy(memory));
        assertTrue(cached.fromCache);
        assertEquals(first.responseBean.clientId, cached.responseBean.clientId);
    }
}
