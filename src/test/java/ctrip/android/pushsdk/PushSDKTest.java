package ctrip.android.pushsdk;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import replacement.PushServer;

import static ctrip.android.http.HttpTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushSDKTest {

    private static final String ACID = "860000000000001";

    private PushServer server;
    private Application app;
    private ServiceController<PushService> service;

    @Before
    public void setUp() throws Exception {
        server = new PushServer(0);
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
        PushSDK.getInstance(app).stopPush();
        runStartedServices();
        server.close();
    }

    /** Hands each startService intent to the push service, as the system would. */
    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Robolectric lists the bind intent (no action) among them.
            if (intent.getAction() != null) {
                service.withIntent(intent).startCommand(0, 1);
            }
        }
    }

    /** As MainActivity.registerPush starts it. */
    private PushServer.Client startPush() throws Exception {
        PushSDK sdk = PushSDK.getInstance(app);
        sdk.enableLog(true);
        sdk.setServerConfig("127.0.0.1", server.port());
        sdk.registerApp(ACID);
        sdk.startPush();
        await(() -> {
            runStartedServices();
            return server.clients.containsKey(ACID);
        });
        return server.clients.get(ACID);
    }

    @Test
    public void startRegistersBeatsAndShowsAMessage() throws Exception {
        PushServer.Client client = startPush();
        assertEquals(app.getPackageName(), client.appId);

        // The server's interval re-arms the heartbeat alarm; firing it sends a heartbeat.
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        await(() -> heartbeatAlarm(alarmManager) != null
                && heartbeatAlarm(alarmManager).triggerAtTime - SystemClock.elapsedRealtime() > 2 * 60 * 1000);
        long before = PushService.getLongConnection().getLastResponseTime();
        Thread.sleep(10);
        service.withIntent(shadowOf(heartbeatAlarm(alarmManager).operation).getSavedIntent()).startCommand(0, 2);
        await(() -> client.heartbeats.get() == 1 && PushService.getLongConnection().getLastResponseTime() > before);

        String payload = "{\"msg\":\"Passenger on board\"}";
        assertTrue(server.send(ACID, "Trip 12", "Passenger on board", payload));
        NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
        await(() -> shadowOf(notificationManager).size() == 1);
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals("Trip 12", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Passenger on board", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(payload, shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("push_payload_key"));
    }

    @Test
    public void stopEndsTheConnection() throws Exception {
        startPush();
        PushSDK.getInstance(app).stopPush();
        runStartedServices();
        await(() -> !server.clients.containsKey(ACID));
        assertNull(PushService.getLongConnection());
    }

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
