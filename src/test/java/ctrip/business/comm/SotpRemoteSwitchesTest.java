package ctrip.business.comm;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import ctrip.android.http.HttpTestSupport;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.business.iplist.IpStrategyDispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The remote switches of the mobile config, applied at the next start, and the IPv6 override: a
 * class of its own, since the switches stay in the config cache for the rest of the run.
 */
@RunWith(RobolectricTestRunner.class)
public class SotpRemoteSwitchesTest extends SotpTestBase {

    @BeforeClass
    public static void addresses() {
        serverIps = "127.0.0.1";
    }

    @Test
    public void remoteSwitchesTakeEffectAtTheNextStart() throws Exception {
        HttpTestSupport.server.configs.put("5133", Collections.singletonMap("CommunicationConfig",
                "{\"EnableConfigV2\":true,\"maxConnectionCount\":3,\"TentativeIPv6\":\"::1\"}"));
        final AtomicBoolean done = new AtomicBoolean();
        CtripMobileConfigManager.sendGetMobileConfigs(done::set);
        HttpTestSupport.await(done::get);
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
