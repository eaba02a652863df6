/*
 * Checks that PushClient.Instance, started by startPushClient, hands each brand's push token to
 * the listener with that brand's prefix. It also checks that the Firebase service reports and
 * stores a Google token and rebroadcasts messages inside the app. Each test sets the brand through
 * ShadowBuild before starting the client. The per-brand classes reuse Listener, startPushClient
 * and runXMIntentService from here.
 */
package ctrip.android.pushsdkv2;

import android.app.Application;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

import ctrip.android.pushsdkv2.service.CtripFirebaseMessagingService;
import ctrip.android.pushsdkv2.service.XMIntentService;

import static ctrip.android.http.HttpTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The factory's Meizu, OPPO and vivo branches, and Firebase. (Huawei and Xiaomi, which DeviceUtil
 * tells by a brand it reads once, have a test class each.)
 */
@RunWith(RobolectricTestRunner.class)
public class PushClientTest {

    /** Records what reaches the listener BussinessApplication sets. */
    public static class Listener implements PushClient.PushListener {
        /**
         * Volatile because the token may be written off the test thread while await polls it from
         * the test thread.
         */
        public volatile String token;
        public volatile String googleToken;

        @Override
        public void onToken(String pushToken) {
            token = pushToken;
        }

        @Override
        public void onGoogleToken(String token) {
            googleToken = token;
        }
    }

    private Application app;
    /**
     * JUnit builds a new test instance for each method, so each test starts with an empty
     * listener.
     */
    private Listener listener = new Listener();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** As BussinessApplication.initApp starts it. */
    static void startPushClient(Application app, Listener listener) {
        // init runs first; setting a listener afterwards replays a stored Google token at once, as
        // the Firebase test shows.
        PushClient.Instance.init(app);
        PushClient.Instance.setPushListener(listener);
    }

    /** Runs the XMIntentService start the manager asked for, as the system would. */
    static void runXMIntentService(Application app) {
        // If no start was queued, this is null and the next line throws, failing the test.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(XMIntentService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(XMIntentService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void meizuTokenReachesTheListener() throws Exception {
        // The brand is set before init so the factory takes this branch.
        ShadowBuild.setBrand("Meizu");
        startPushClient(app, listener);
        runXMIntentService(app);
        // The token arrives only after the intent service has run, so it is polled for.
        await(() -> listener.token != null);
        assertEquals("MZ_" + com.meizu.cloud.pushsdk.PushManager.getPushId(app), listener.token);
        // The token receiver takes broadcasts only from holders of the app's own permission.
        String permission = null;
        // Keeps the permission of the last PushActionReceiver registered; if none was registered
        // it stays null and the assertion fails.
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            if (registered.broadcastReceiver instanceof PushClient.PushActionReceiver) {
                permission = registered.broadcastPermission;
            }
        }
        assertEquals(app.getPackageName() + ".permission.PUSH_TOKEN", permission);
    }

    @Test
    public void oppoTokenReachesTheListener() {
        ShadowBuild.setBrand("OPPO");
        startPushClient(app, listener);
        // This branch reports synchronously, so there is no await: the token must already be the
        // prefix followed by word characters.
        assertTrue(listener.token.matches("OP_\\w+"));
    }

    @Test
    public void vivoTokenReachesTheListener() {
        ShadowBuild.setBrand("vivo");
        startPushClient(app, listener);
        assertEquals("VI_" + com.vivo.push.PushClient.getInstance(app).getRegId(), listener.token);
    }

    @Test
    public void firebaseTokenReachesTheGoogleListener() throws Exception {
        startPushClient(app, listener);
        // Delivers a new-token event, carrying the token as the "token" extra, directly to the
        // service.
        Robolectric.buildService(CtripFirebaseMessagingService.class,
                new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "fcm-1"))
                .create().startCommand(0, 1);
        await(() -> listener.googleToken != null);
        assertEquals("fcm-1", listener.googleToken);

        // At the next start the stored Google token is reported as a Google token too.
        Listener next = new Listener();
        // Setting a new listener replays the stored Google token at once; the ordinary token stays
        // null, so it is not reported as one.
        PushClient.Instance.setPushListener(next);
        assertEquals("fcm-1", next.googleToken);
        assertNull(next.token);
    }

    @Test
    public void firebaseMessageIsBroadcastInTheApp() {
        // No client is started here; the service alone turns the event's notification extras into
        // an in-app broadcast.
        Robolectric.buildService(CtripFirebaseMessagingService.class,
                new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                        .putExtra("notification.title", "Trip 12")
                        .putExtra("notification.body", "Departs at 9:00")
                        .putExtra("push_payload_key", "{\"msg\":\"Departs at 9:00\"}"))
                .create().startCommand(0, 1);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The service's broadcast is taken to be the last one sent.
        Intent message = broadcasts.get(broadcasts.size() - 1);
        assertEquals(CtripFirebaseMessagingService.GOOGLE_MESSAGE_RECEIVE_ACTION, message.getAction());
        // Setting the package limits delivery to this app.
        assertEquals(app.getPackageName(), message.getPackage());
        assertEquals("Trip 12", message.getStringExtra("title"));
        assertEquals("Departs at 9:00", message.getStringExtra("body"));
        assertEquals("{\"msg\":\"Departs at 9:00\"}", message.getStringExtra("push_payload_key"));
    }
}
