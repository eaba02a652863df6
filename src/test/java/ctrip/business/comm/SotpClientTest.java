/*
 * These tests run SotpClient against the local SOTP server set up in SotpTestBase, whose echo
 * requests, delay, drops and server fields the tests adjust. From the assertions, echo(text, n) is
 * answered with the text repeated n times, and the negative counts -1 and -2 come back as a
 * limited state and a refusal. Synchronous calls go through SOTPBusinessHandler.executeRequest,
 * and asynchronous ones go through sendRequest, whose returned token cancelTask takes. Other tests
 * cover timeouts, retry on a dropped connection, encryption of long frames, heartbeats, cookies,
 * the client id, and HTTP calls tunnelled through CTHTTPSOTPSender to HttpTestSupport's server.
 */
package ctrip.business.comm;

import android.app.Application;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import ctrip.android.http.HttpTestSupport;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.InnerHttpCallback;
import ctrip.android.network.tcphttp.CTHTTPSOTPSender;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.util.CommEncodingType;
import ctrip.common.sotp.SOTPBusinessHandler;
import replacement.SotpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Requests, their errors, the codec, retry, heartbeat, cookies, client id and the tunnel.
 */
@RunWith(RobolectricTestRunner.class)
public class SotpClientTest extends SotpTestBase {

    @BeforeClass
    public static void addresses() {
        // This runs once before any test, so every connection goes to the loopback server.
        serverIps = "127.0.0.1";
    }

    @Test
    public void syncRequestIsAnsweredFromTheRequestBean() {
        // With count 3, the text comes back three times, and the parts are numbered 0 to 2. State
        // "0" means success.
        BusinessResponseEntity response = SOTPBusinessHandler.executeRequest(echo("车票", 3));
        assertEquals("0", response.getResponseState());
        EchoResponse bean = (EchoResponse) response.getResponseBean();
        assertEquals("车票车票车票", bean.text);
        assertEquals(Arrays.asList("车票0", "车票1", "车票2"), bean.parts);
    }

    @Test
    public void asyncRequestReachesTheListenerAndACancelledOneDoesNot() throws Exception {
        final AtomicReference<BusinessResponseEntity> answer = new AtomicReference<>();
        SotpClient.getInstance().sendRequest(echo("a", 2), new SotpClient.ResponseListener() {
            public void onResponse(BusinessResponseEntity response, SotpClient.ResponseError error) {
                answer.set(response);
            }
        });
        HttpTestSupport.await(() -> answer.get() != null);
        assertEquals("aa", ((EchoResponse) answer.get().getResponseBean()).text);

        final AtomicInteger calls = new AtomicInteger();
        SotpClient.ResponseListener counting = new SotpClient.ResponseListener() {
            public void onResponse(BusinessResponseEntity response, SotpClient.ResponseError error) {
                calls.incrementAndGet();
            }
        };
        // A request cancelled right after sending must never reach its listener.
        SotpClient.getInstance().cancelTask(SotpClient.getInstance().sendRequest(echo("c", 1), counting));
        // The 500 ms delay means the server has received the request but not yet answered when it
        // is cancelled. The later sleep and looper idle let any late delivery run before calls is
        // checked.
        delay = 500;
        int before = server.received.size();
        String token = SotpClient.getInstance().sendRequest(echo("b", 1), counting);
        HttpTestSupport.await(() -> server.received.size() > before);
        SotpClient.getInstance().cancelTask(token);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, calls.get());
    }

    @Test
    public void serverErrorAndTimeoutBecomeTheirErrorCodes() {
        // Count -1 comes back as state "2". Count -2 comes back as state "1" with code 10001 and
        // the server's message.
        BusinessResponseEntity limited = SOTPBusinessHandler.executeRequest(echo("x", -1));
        assertEquals("2", limited.getResponseState());
        BusinessResponseEntity refused = SOTPBusinessHandler.executeRequest(echo("x", -2));
        assertEquals("1", refused.getResponseState());
        assertEquals(10001, refused.getErrorCode());
        assertEquals("今日无此班次", refused.getErrorInfo());

        // The 1500 ms server delay exceeds the 300 ms timeout, so the result is code 90002.
        delay = 1500;
        BusinessRequestEntity slow = echo("x", 1);
        slow.setTimeoutInterval(300);
        BusinessResponseEntity timedOut = SOTPBusinessHandler.executeRequest(slow);
        assertEquals("1", timedOut.getResponseState());
        assertEquals(90002, timedOut.getErrorCode());
    }

    @Test
    public void aTimedOutRequestIsNotSentAgainWhenItsConnectionFailsLater() throws Exception {
        // The server holds the request for 600 ms and then drops the connection, after the 300 ms
        // timeout has already fired.
        server.handlers.put("22000101", request -> {
            Thread.sleep(600);
            throw new SotpServer.Drop();
        });
        int before = server.received.size();
        BusinessRequestEntity slow = echo("x", 1);
        slow.setTimeoutInterval(300);
        assertEquals(90002, SOTPBusinessHandler.executeRequest(slow).getErrorCode());
        Thread.sleep(1000);
        // Exactly one request arrived, so the later drop did not cause a resend of the timed-out
        // request.
        assertEquals(before + 1, server.received.size());
    }

    @Test
    public void aRequestThatCannotBeBuiltReachesTheListenerAsAnError() throws Exception {
        BusinessRequestEntity unwritable = echo("u", 1);
        // A null JSON body with JSON encoding cannot be serialized, and the test passes once the
        // listener receives a non-null error.
        unwritable.getRequestBean().setJsonBody(null);
        unwritable.setCommEncodingType(CommEncodingType.Json);
        final AtomicReference<SotpClient.ResponseError> error = new AtomicReference<>();
        SotpClient.getInstance().sendRequest(unwritable, (response, e) -> error.set(e));
        HttpTestSupport.await(() -> error.get() != null);
    }

    @Test
    public void longFramesPaddedFieldsAndTheCipherRoundTrip() {
        StringBuilder text = new StringBuilder();
        // The text is 3000 characters cycling through 'a' to 'z', so i = 27 gives 'b'. It is sent
        // encrypted and echoed twice, 6000 characters in all.
        for (int i = 0; i < 3000; i++) {
            text.append((char) ('a' + i % 26));
        }
        BusinessRequestEntity entity = echo(text.toString(), 2);
        entity.setNeedEncrypted(true);
        BusinessResponseEntity response = SOTPBusinessHandler.executeRequest(entity);
        assertEquals("0", response.getResponseState());
        assertEquals(text.toString() + text, ((EchoResponse) response.getResponseBean()).text);
    }

    @Test
    public void aDroppedConnectionIsRetriedOnce() {
        // One drop is recovered by a single retry. Two drops exceed it, and the request ends in
        // state "1".
        drops.set(1);
        assertEquals("0", SOTPBusinessHandler.executeRequest(echo("r", 1)).getResponseState());
        drops.set(2);
        BusinessResponseEntity failed = SOTPBusinessHandler.executeRequest(echo("r", 1));
        assertEquals("1", failed.getResponseState());
    }

    @Test
    public void heartbeatsGoOnThePooledSocket() throws Exception {
        int before = server.heartbeats;
        assertEquals("0", SOTPBusinessHandler.executeRequest(echo("h", 1)).getResponseState());
        HttpTestSupport.await(() -> {
            // Each poll advances the main looper by one second, so the scheduled heartbeat gets a
            // chance to fire.
            shadowOf(Looper.getMainLooper()).idleFor(1, java.util.concurrent.TimeUnit.SECONDS);
            return server.heartbeats > before;
        });
    }

    @Test
    public void cookiesFromTheServerGoBackWithLaterRequests() {
        BusinessRequestEntity first = echo("c", 1);
        // Both requests allow extensions. The second one must carry the sotp_app_session_id key
        // taken from the first response.
        first.setSupportExtention(true);
        assertEquals("0", SOTPBusinessHandler.executeRequest(first).getResponseState());
        BusinessRequestEntity second = echo("c", 1);
        second.setSupportExtention(true);
        assertEquals("0", SOTPBusinessHandler.executeRequest(second).getResponseState());
        SotpServer.Request last = server.received.get(server.received.size() - 1);
        boolean sent = false;
        for (ctrip.business.model.header.Extention extention : last.extentions) {
            sent |= extention.Key.equals("sotp_app_session_id");
        }
        assertTrue(sent);
    }

    @Test
    public void clientIdIsRefreshedOverSotp() {
        // The id is cleared first, so the refresh must obtain a new 20-character id that the
        // server has recorded.
        HttpTestSupport.sotpClientId = "";
        CommRequestExecutor.refreshClientId();
        assertEquals(20, HttpTestSupport.sotpClientId.length());
        assertTrue(server.clientIds.containsKey(HttpTestSupport.sotpClientId));
    }

    /** A client id call through the tunnel, as CTHTTPClient hands it to the SOTP sender; its status and body, or its error. */
    private static String tunnel() throws Exception {
        CTHTTPClient.RequestDetail detail = new CTHTTPClient.RequestDetail();
        // The call is a POST to service 12538 createclientid. Its deviceId "tunnelled" is what the
        // server records, and checkSupported must accept the request before it is sent.
        detail.url = "https://m.app.example/restapi/soa2/12538/createclientid.json";
        detail.method = ctrip.android.httpv2.CTHTTPRequest.HTTPMethod.POST;
        detail.httpHeaders = new HashMap<>();
        detail.bodyBytes = "{\"appId\":\"5133\",\"platformCode\":\"3\",\"deviceId\":\"tunnelled\"}".getBytes();
        detail.timeout = 5000;
        CTHTTPSOTPSender sender = new CTHTTPSOTPSender();
        assertTrue(sender.checkSupported(detail));
        final AtomicReference<String> body = new AtomicReference<>();
        sender.send(detail, new InnerHttpCallback() {
            public void onError(Throwable error, java.util.Map<String, String> properties) {
                body.set("error " + error);
            }

            public void onResponse(java.util.Map<String, String> headers, boolean success, int status, String message, byte[] data, java.util.Map<String, String> properties) {
                // The result is the status and body text, or "error …" from onError, so a caller
                // can assert on either.
                body.set(status + " " + new String(data));
            }
        });
        HttpTestSupport.await(() -> body.get() != null);
        return body.get();
    }

    @Test
    public void soaCallsGoThroughTheTunnel() throws Exception {
        String answer = tunnel();
        assertTrue(answer, answer.startsWith("200 "));
        assertTrue(HttpTestSupport.server.clientIds.containsValue("tunnelled"));
    }

    @Test
    public void aCallTheGatewayRefusesReachesTheCallerWithItsStatus() throws Exception {
        // The gateway refuses this path with 431. The refusal is cleared in finally because the
        // server is shared by the other tests.
        HttpTestSupport.server.refusals.put("12538/createclientid.json", 431);
        try {
            String answer = tunnel();
            assertTrue(answer, answer.startsWith("431 "));
        } finally {
            HttpTestSupport.server.refusals.clear();
        }
    }
}
