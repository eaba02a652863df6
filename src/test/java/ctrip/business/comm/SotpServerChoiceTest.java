package ctrip.business.comm;

import android.app.Application;
import android.content.Context;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import ctrip.android.http.HttpTestSupport;
import ctrip.android.network.serverip.ServerIPConfigManager;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.iplist.IpStrategyDispatcher;
import ctrip.business.iplist.IpWeightManager;
import ctrip.common.sotp.SOTPBusinessHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Server choice (V1 by ping scores, V2 by connect weights) with a dead address in the lists, the
 * server list fetched over HTTP, the remote switches and the IPv6 override.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SotpServerChoiceTest extends SotpTestBase {

    @BeforeClass
    public static void addresses() {
        serverIps = "127.0.0.2,127.0.0.1";
    }

    @Test
    public void strategyV1FallsBackFromADeadAddressAndScoresItDown() throws Exception {
        Thread.sleep(8000); // the first pings (three a second) of both addresses, one after the other, end
        CommRequestExecutor.closeConnections();
        BusinessRequestEntity entity = echo("v1", 1);
        assertEquals("0", SOTPBusinessHandler.executeRequest(entity).getResponseState());
        CommTask task = new CommTask(echo("v1", 1));
        assertEquals("127.0.0.1", ServerScoreManager.selectServerIp(task, null));
        assertEquals(server.getPort(), ServerScoreManager.selectPort(task, 0, 2));
    }

    @Test
    public void strategyV2PicksTheAddressThatConnects() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("SOTPStorageManager", Context.MODE_PRIVATE).edit()
                .putBoolean("useIPtrategyV2", true).commit();
        initNetwork();
        final CommTask task = new CommTask(echo("v2", 1));
        waitFor(() -> {
            for (int i = 0; i < 20; i++) {
                if (!"127.0.0.1".equals(IpWeightManager.getInstance().selectIP(task))) {
                    return false;
                }
            }
            return true;
        });
        assertEquals("0", SOTPBusinessHandler.executeRequest(echo("v2", 1)).getResponseState());
    }

    @Test
    public void theServerIpListIsFetchedOverHttpAndKept() throws Exception {
        waitFor(() -> CommConfig.getInstance().getTotalServerIPList().contains("127.0.0.5"));
        assertEquals(Arrays.asList("127.0.0.2", "127.0.0.1", "127.0.0.5"), CommConfig.getInstance().getTotalServerIPList());
        assertEquals(3, ServerIPConfigManager.getInstance().serverIPArrayWithCategory("common").size());
    }

    @Test
    public void remoteSwitchesTakeEffectAtTheNextStart() throws Exception {
        HttpTestSupport.server.configs.put("5133", Collections.singletonMap("CommunicationConfig",
                "{\"EnableConfigV2\":true,\"maxConnectionCount\":3,\"TentativeIPv6\":\"::1\"}"));
        final AtomicBoolean done = new AtomicBoolean();
        CtripMobileConfigManager.sendGetMobileConfigs(done::set);
        waitFor(done::get);
        CommConfig.SwitchProvider switches = CommConfig.getInstance().getSOTPSwitchProvider();
        assertFalse(switches.useIPtrategyV2());
        initNetwork();
        switches = CommConfig.getInstance().getSOTPSwitchProvider();
        assertTrue(switches.useIPtrategyV2());
        assertEquals(3, switches.getAsyncConnectionCount());

        // an address that passed the interface check stays the server for every later task
        Ipv6NetworkChecker.ipV6Enabled = true;
        try {
            CommTask task = new CommTask(echo("v6", 1));
            assertEquals("::1", IpStrategyDispatcher.getDispatcher().getIPForTask(task, null));
            assertEquals("::1", IpStrategyDispatcher.getDispatcher().getIPForTask(task, null));
        } finally {
            Ipv6NetworkChecker.ipV6Enabled = false;
        }
    }
}
