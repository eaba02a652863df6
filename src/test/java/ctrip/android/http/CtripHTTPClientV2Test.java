/*
 * Drives CtripHTTPClientV2 and SOAHTTPHelperV2 against the local SoaServer that
 * HttpTestSupport.start brings up before each test. The same start call also installs the response
 * observer whose log one test reads. Each raw request hands its outcome to an AtomicReference
 * through the shared into callback. HttpTestSupport.await then runs the main looper until that
 * reference is filled, or for at most ten seconds. The server's delays table is set per test and
 * cleared by the test that set it.
 */
package ctrip.android.http;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import replacement.SoaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CtripHTTPClientV2Test {

    private SoaServer server;

    @Before
    public void setUp() throws Exception {
        server = HttpTestSupport.start();
    }

    /**
     * Stores either the failure's exception or the response body read as a string in one
     * reference, so a test tells the outcome apart by the stored type.
     */
    private CtripHTTPCallbackV2 into(final AtomicReference<Object> result) {
        return new CtripHTTPCallbackV2() {
            public void onFailure(CtripHttpFailure failure) { result.set(failure.getException()); }
            public void onResponse(CtripHttpResponse response) throws IOException { result.set(response.getResponse().body().string()); }
        };
    }

    @Test
    public void postsAndGetsWithCallbacksAndObserver() throws Exception {
        final AtomicReference<Object> post = new AtomicReference<>();
        String url = server.baseUrl() + "12538/createclientid.json";
        CtripHTTPClientV2.getInstance().asyncPostWithTimeout(url, "{\"appId\":\"5133\",\"platformCode\":\"2\"}", into(post), 5000);
        // await only checks for a non-null value, so a failure exception also ends the wait; the
        // assertion then prints whatever was stored as its message.
        HttpTestSupport.await(() -> post.get() != null);
        assertTrue(String.valueOf(post.get()), String.valueOf(post.get()).contains("\"clientId\":\"2000051331"));
        // The observer from HttpTestSupport.start appends "success " plus the URL, so this checks
        // the exact URL string posted above.
        assertTrue(HttpTestSupport.observed.contains("success " + url));

        final AtomicReference<Object> get = new AtomicReference<>();
        CtripHTTPClientV2.getInstance().asyncGet("http://127.0.0.1:" + server.port() + "/package/none.zip", null, into(get));
        HttpTestSupport.await(() -> get.get() != null);
        // The 404 reaches onFailure, not onResponse, and the cast needs the stored exception to be
        // a SOAIOExceptionV2 carrying the HTTP response.
        assertEquals(404, ((SOAIOExceptionV2) get.get()).response.code());
    }

    @Test
    public void postWithoutContentReachesTheCallback() throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        // The null is cast to String to pick that overload; the test asserts only that some
        // callback, body or exception, fires within the await limit.
        CtripHTTPClientV2.getInstance().asyncPostWithTimeout(server.baseUrl() + "12378/GetAppConfig.json", (String) null, into(result), 5000);
        HttpTestSupport.await(() -> result.get() != null);
    }

    @Test
    public void cancelledCallGetsNoCallback() throws Exception {
        // Holds the reply for 1500 ms so the cancel at 300 ms lands mid-call; 300 + 2500 = 2800 ms
        // outlasts the delay, so a callback that was not suppressed would have filled result.
        server.delays.put("12378/GetAppConfig.json", 1500L);
        final AtomicReference<Object> result = new AtomicReference<>();
        String tag = CtripHTTPClientV2.getInstance().asyncPostWithTimeout(server.baseUrl() + "12378/GetAppConfig.json", "{}", into(result), 5000);
        Thread.sleep(300);
        CtripHTTPClientV2.getInstance().cancelRequest(tag);
        Thread.sleep(2500);
        assertNull(result.get());
        server.delays.clear();
    }

    /**
     * Its getPath gives the path under the server base URL, and its appId matches the key that the
     * config test seeds on the server.
     */
    public static class ConfigRequest extends BaseHTTPRequest {
        public String appId = "5133";

        public String getPath() {
            return "12378/GetAppConfig.json";
        }
    }

    /**
     * Filled from the server's JSON reply; the public field names must match the reply's keys for
     * the assertions below to see values.
     */
    public static class ConfigResponse extends BaseHTTPResponse {
        public int resultCode;
        public List<Map<String, String>> configList;
    }

    @Test
    public void soaHelperSendsRequestAndReadsResponse() throws Exception {
        // One config entry under app id 5133; the test expects it back with "Holiday" in the
        // configCategory field and resultCode 1.
        server.configs.put("5133", java.util.Collections.singletonMap("Holiday", "{\"on\":1}"));
        final AtomicReference<ConfigResponse> result = new AtomicReference<>();
        SOAHTTPHelperV2.getInstance().sendRequest(new ConfigRequest(), ConfigResponse.class, new SOAHTTPHelperV2.HttpCallback<ConfigResponse>() {
            public void onSuccess(ConfigResponse response) { result.set(response); }
            // onFailed does nothing, so a failed request leaves result null and the test ends
            // through await's ten-second timeout.
            public void onFailed(BaseHTTPRequest request, Exception exception) { }
        });
        HttpTestSupport.await(() -> result.get() != null);
        assertEquals(1, result.get().resultCode);
        assertEquals("Holiday", result.get().configList.get(0).get("configCategory"));
    }
}
