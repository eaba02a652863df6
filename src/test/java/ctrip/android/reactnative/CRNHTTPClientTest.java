/*
 * Calls the CRNHTTPClient and SOTPCookie native modules through the catalyst instance and checks
 * the replies against HttpTestSupport.server. Each fetch sends a distinct deviceId; once its
 * Settled promise fills, the returned clientId is looked up in the server's clientIds to show
 * which request reached it. Tests that mark a path down, refused or delayed clear that in finally,
 * so later tests meet a normal server.
 */
package ctrip.android.reactnative;

import android.app.Application;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.http.HttpTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** CRNHTTPClient's fetch over HTTP and over the SOTP tunnel, and the SOTP cookie plugin. */
@RunWith(RobolectricTestRunner.class)
public class CRNHTTPClientTest {
    private ReactContext context;

    /**
     * Records each settlement in order: the resolved value, or "rejected " followed by the code.
     */
    static class Settled implements Promise {
        final List<Object> values = new ArrayList<>();

        public void resolve(Object value) {
            values.add(value);
        }

        public void reject(String code, String message, Throwable e) {
            values.add("rejected " + code);
        }

        public void reject(String code, Throwable e) {
            values.add("rejected " + code);
        }
    }

    @Before
    public void setUp() throws Exception {
        HttpTestSupport.start();
        CRNTestSupport.init();
        context = CRNTestSupport.reactContext();
    }

    /**
     * Returns at once with an unsettled promise; sequenceId is sent only when given, and it is the
     * key cancelFetch uses.
     */
    private Settled fetch(String api, String deviceId, String sequenceId) throws Exception {
        WritableNativeMap body = new WritableNativeMap();
        body.putString("appId", "5133");
        body.putString("platformCode", "3");
        body.putString("deviceId", deviceId);
        WritableNativeMap args = new WritableNativeMap();
        args.putMap("body", body);
        args.putInt("timeout", 10);
        if (sequenceId != null) {
            args.putString("sequenceId", sequenceId);
        }
        Settled promise = new Settled();
        context.getCatalystInstance().callNativeMethod("CRNHTTPClient", "fetch", api, args, promise);
        return promise;
    }

    @Test
    public void fetchPostsOverHttpAndResolvesTheJson() throws Exception {
        // A URL under the local server's base URL goes over plain HTTP.
        final Settled promise = fetch(HttpTestSupport.server.baseUrl() + "12538/createclientid.json", "crn-http", null);
        HttpTestSupport.await(() -> !promise.values.isEmpty());
        String clientId = ((ReadableMap) promise.values.get(0)).getString("clientId");
        assertEquals("crn-http", HttpTestSupport.server.clientIds.get(clientId));
    }

    @Test
    public void fetchGoesThroughTheSotpTunnelForWhiteListedUrls() throws Exception {
        // This URL is outside the local server's base URL, yet the server records the deviceId, so
        // the request came through the tunnel.
        final Settled promise = fetch("https://m.app.example/restapi/soa2/12538/createclientid.json", "crn-sotp", null);
        HttpTestSupport.await(() -> !promise.values.isEmpty());
        String clientId = ((ReadableMap) promise.values.get(0)).getString("clientId");
        assertEquals("crn-sotp", HttpTestSupport.server.clientIds.get(clientId));
    }

    @Test
    public void aFailingServiceRejectsTheFetch() throws Exception {
        // A path listed in down fails, and the module rejects with code -1.
        HttpTestSupport.server.down.add("12538/createclientid.json");
        try {
            final Settled promise = fetch(HttpTestSupport.server.baseUrl() + "12538/createclientid.json", "down", null);
            HttpTestSupport.await(() -> !promise.values.isEmpty());
            assertEquals("rejected -1", promise.values.get(0));
        } finally {
            HttpTestSupport.server.down.clear();
        }
    }

    @Test
    public void aSotpFetchTheGatewayRefusesIsRejected() throws Exception {
        // The gateway answers this path with the given refusal status, and the module again
        // rejects with -1.
        HttpTestSupport.server.refusals.put("12538/createclientid.json", 431);
        try {
            final Settled promise = fetch("https://m.app.example/restapi/soa2/12538/createclientid.json", "refused", null);
            HttpTestSupport.await(() -> !promise.values.isEmpty());
            assertEquals("rejected -1", promise.values.get(0));
        } finally {
            HttpTestSupport.server.refusals.clear();
        }
    }

    @Test
    public void aCancelledFetchIsNeverAnswered() throws Exception {
        // The 1500 ms delay keeps the first fetch pending while the cancel is sent.
        HttpTestSupport.server.delays.put("12538/createclientid.json", 1500L);
        try {
            final Settled promise = fetch(HttpTestSupport.server.baseUrl() + "12538/createclientid.json", "cancelled", "seq-1");
            WritableNativeMap args = new WritableNativeMap();
            args.putString("sequenceId", "seq-1");
            // Cancels by sequenceId alone; the first argument is left empty.
            context.getCatalystInstance().callNativeMethod("CRNHTTPClient", "cancelFetch", "", args);
            // This second fetch has the same delay and starts after the first, so by the time it
            // settles the first would have settled too had it not been cancelled.
            final Settled other = fetch(HttpTestSupport.server.baseUrl() + "12538/createclientid.json", "kept", "seq-2");
            HttpTestSupport.await(() -> !other.values.isEmpty());
            assertTrue(promise.values.isEmpty());
        } finally {
            HttpTestSupport.server.delays.clear();
        }
    }

    @Test
    public void sotpCookieIsSetAndRead() {
        WritableNativeMap cookie = new WritableNativeMap();
        cookie.putString("cyx_session", "s-42");
        CRNTestSupport.Answers set = CRNTestSupport.call(context, "SOTPCookie", "setSOTPCookie", cookie);
        assertEquals(0, set.status(0).getInt("status"));
        CRNTestSupport.Answers got = CRNTestSupport.call(context, "SOTPCookie", "getSOTPCookie", new WritableNativeMap());
        // The getter answers with the cookie map as the second argument of its first answer.
        assertEquals("s-42", ((ReadableMap) got.get(0)[1]).getString("cyx_session"));
    }
}
