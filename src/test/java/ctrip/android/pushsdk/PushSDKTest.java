/*
 * Runs the push SDK end to end under Robolectric against a local PushServer and the shared bus
 * server. setUp builds the PushService and makes it the target of any bind to that component.
 * startPush logs in and opens MainActivity so the app registers. runStartedServices delivers the
 * queued startService intents, which Robolectric only records. The tests cover registration, the
 * heartbeat alarm re-armed by the server's interval and fired by hand, a message shown and spoken,
 * and stopping; tearDown stops push and drains intents before closing the server.
 */
package ctrip.android.pushsdk;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;

import com.iflytek.cloud.SpeechSynthesizer;
import com.weltarex.bus.business.activity.MainActivity;
import com.weltarex.bus.business.fragment.ScreenSupport;
import com.weltarex.bus.business.service.MessageService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import replacement.BusServer;
import replacement.PushServer;

import static ctrip.android.http.HttpTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushSDKTest {

    /**
     * Written as the device's Android ID in startPush; the server's clients map is then read under
     * this key.
     */
    private static final String ACID = "860000000000001";

    private PushServer server;
    private static BusServer busServer;
    private Application app;
    /**
     * Shared by the binding in setUp and by runStartedServices, so both bind and startService
     * calls reach one service instance.
     */
    private ServiceController<PushService> service;

    /** Once: the app keeps the bus server's address it first reads. */
    @BeforeClass
    public static void startBusServer() throws Exception {
        busServer = ScreenSupport.startServer();
    }

    @Before
    public void setUp() throws Exception {
        server = new PushServer(0);
        // 3 * 60 * 1000 = 180000 ms. The heartbeat test waits for an alarm more than 120000 ms
        // away, which this interval meets once the client has received it.
        server.heartbeatInterval = 3 * 60 * 1000;
        app = RuntimeEnvironment.getApplication();
        // The push process: the bound service, created as BIND_AUTO_CREATE creates it.
        service = Robolectric.buildService(PushService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PushService.class),
                service.get().onBind(null));
        service.create();
    }

    @After
    public void tearDown() throws Exception {
        // Stop first, then deliver the intents the stop queued so the service sees it, and only
        // then close the server.
        PushSDK.getInstance(app).stopPush();
        runStartedServices();
        server.close();
    }

    /** Hands each startService intent to its service, as the system would. */
    private void runStartedServices() {
        Intent intent;
        // Each getNextStartedService call removes one intent, so the loop ends once the queue is
        // empty.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Each MessageService intent gets a fresh service instance; other intents that carry
            // an action go to the shared PushService.
            if (MessageService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(MessageService.class, intent).create().startCommand(0, 1);
            } else if (intent.getAction() != null) {
                // Robolectric lists the bind intent (no action) among them.
                service.withIntent(intent).startCommand(0, 1);
            }
        }
    }

    /** The seed driver logs in on a phone whose Android ID is ACID; the main screen registers for push. */
    private PushServer.Client startPush() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ACID);
        // Points the SDK at this test's server port, and is set before MainActivity is opened.
        System.setProperty("push.server.port", String.valueOf(server.port()));
        ScreenSupport.logIn();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Registration may travel through startService intents, so they are delivered on every
        // poll until the server knows ACID.
        await(() -> {
            runStartedServices();
            return server.clients.containsKey(ACID);
        });
        return server.clients.get(ACID);
    }

    @Test
    public void startRegistersBeatsAndAMessageIsShownAndSpoken() throws Exception {
        PushServer.Client client = startPush();
        assertEquals(app.getPackageName(), client.appId);

        // The server's interval re-arms the heartbeat alarm; firing it sends a heartbeat.
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        await(() -> heartbeatAlarm(alarmManager) != null
                && heartbeatAlarm(alarmManager).triggerAtTime - SystemClock.elapsedRealtime() > 2 * 60 * 1000);
        long before = PushService.getLongConnection().getLastResponseTime();
        // The 10 ms sleep lets a later response time be strictly greater than the one just read.
        Thread.sleep(10);
        // Delivers the alarm's saved intent straight to the shared service, as the alarm going off
        // would.
        service.withIntent(shadowOf(heartbeatAlarm(alarmManager).operation).getSavedIntent()).startCommand(0, 2);
        await(() -> client.heartbeats.get() == 1 && PushService.getLongConnection().getLastResponseTime() > before);

        // MyPushReceiver hands the message to MessageService, which shows it and speaks its body.
        assertTrue(server.send(ACID, "调度通知", "明早8点发车", "{\"msg\":\"明早8点发车\"}"));
        NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
        // The receiver's hand-off to MessageService goes through startService, so intents are
        // delivered on each poll until the body has been spoken.
        await(() -> {
            runStartedServices();
            return SpeechSynthesizer.getSpoken().contains("明早8点发车");
        });
        // Only notifications with the message's title are counted, so other notifications the app
        // posts do not change the count.
        List<Notification> shown = new java.util.ArrayList<>();
        for (Notification notification : shadowOf(notificationManager).getAllNotifications()) {
            if ("调度通知".equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                shown.add(notification);
            }
        }
        assertEquals(1, shown.size());
        assertEquals("明早8点发车", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notificationManager.getNotificationChannel(shown.get(0).getChannelId()));
        assertEquals(MainActivity.class.getName(),
                shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void stopEndsTheConnection() throws Exception {
        startPush();
        PushSDK.getInstance(app).stopPush();
        // Delivers the stop intent; after that the server drops the client and the static
        // connection is cleared to null.
        runStartedServices();
        await(() -> !server.clients.containsKey(ACID));
        assertNull(PushService.getLongConnection());
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent carries HEARTBEAT_ACTION, or null if
     * there is none; callers query it again on each poll.
     */
    private static ShadowAlarmManager.ScheduledAlarm heartbeatAlarm(AlarmManager alarmManager) {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            if (PushService.HEARTBEAT_ACTION.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }
}
