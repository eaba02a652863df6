package ctrip.business.comm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import ctrip.android.http.HttpTestSupport;
import ctrip.business.iplist.IpWeightManager;
import ctrip.common.NetworkInitializer;
import ctrip.common.sotp.SOTPBusinessHandler;
import replacement.SotpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Strategy V2 as the app switches it on: the mobile config that the app's own start fetches turns
 * it on, with the heartbeat, for the next start, which then connects to every port of the
 * client's own list in turn. A dead address leads the server list.
 */
@RunWith(RobolectricTestRunner.class)
public class SotpStrategyV2Test {

    static SotpServer server;

    @BeforeClass
    public static void startServers() throws Exception {
        System.setProperty("sotp.global.ips", "127.0.0.2,127.0.0.1");
        HttpTestSupport.startServers("127.0.0.2,127.0.0.1").configs.put("5133", Collections.singletonMap("CommunicationConfig",
                "{\"EnableConfigV2\":true,\"HeartbeatEnable\":true,\"HeartbeatInterval\":1}"));
        server = HttpTestSupport.sotp;
        server.handlers.put("22000101", SotpTestBase.ECHO);
    }

    @Test
    public void theNextStartAnswersEveryRequestOnEachPortAndKeepsTheSocketAlive() throws Exception {
        SharedPreferences switches = RuntimeEnvironment.getApplication().getSharedPreferences("SOTPStorageManager", Context.MODE_PRIVATE);
        HttpTestSupport.await(() -> switches.getBoolean("useIPtrategyV2", false));
        NetworkInitializer.initNetwork();
        assertTrue(CommConfig.getInstance().getSOTPSwitchProvider().useIPtrategyV2());
        final CommTask task = new CommTask(SotpTestBase.echo("v2", 1));
        HttpTestSupport.await(() -> {
            for (int i = 0; i < 20; i++) {
                if (!"127.0.0.1".equals(IpWeightManager.getInstance().selectIP(task))) {
                    return false;
                }
            }
            return true;
        });

        // each request on a new pooled socket, as after a weight change: twice round the ports
        for (int i = 0; i < 2 * CommConfig.getInstance().asyncSocketPorts.size(); i++) {
            CommRequestExecutor.closeConnections();
            assertEquals("0", SOTPBusinessHandler.executeRequest(SotpTestBase.echo("v2", 1)).getResponseState());
        }
        int before = server.heartbeats;
        HttpTestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            return server.heartbeats > before;
        });
    }
}
