package ctrip.business.comm;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import ctrip.android.http.HttpTestSupport;
import ctrip.android.network.serverip.ServerIPConfigManager;
import ctrip.business.BusinessRequestEntity;
import ctrip.common.sotp.SOTPBusinessHandler;

import static org.junit.Assert.assertEquals;

/**
 * Server choice by V1's ping scores with a dead address in the list (V2's: SotpStrategyV2Test),
 * and the server list fetched over HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public class SotpServerChoiceTest extends SotpTestBase {

    @BeforeClass
    public static void addresses() {
        // This one string goes to the base class, which starts the servers from it, and to both
        // system properties. The properties must be set here, before the network classes first
        // load in this JVM, because they are read at that load.
        serverIps = "127.0.0.2,127.0.0.1";
        System.setProperty("sotp.server.ips", serverIps);
        System.setProperty("sotp.global.ips", serverIps);
    }

    @Test
    public void strategyV1FallsBackFromADeadAddressAndScoresItDown() throws Exception {
        // the pings of the last score refresh (three a second, one address after the other) end
        final java.lang.reflect.Field scores = ServerScoreManager.class.getDeclaredField("ipScores");
        scores.setAccessible(true);
        // Polls the private ipScores map through reflection until both addresses hold a positive
        // score. The choice below then runs on scores from finished pings, not on values that are
        // still being measured.
        HttpTestSupport.await(() -> {
            java.util.Map<?, ?> score = (java.util.Map<?, ?>) scores.get(ServerScoreManager.getInstance());
            return (Integer) score.get("127.0.0.2") > 0 && (Integer) score.get("127.0.0.1") > 0;
        });
        // With the pooled sockets closed, the request must open a new connection and so pass
        // through the server choice again.
        CommRequestExecutor.closeConnections();
        BusinessRequestEntity entity = echo("v1", 1);
        assertEquals("0", SOTPBusinessHandler.executeRequest(entity).getResponseState());
        CommTask task = new CommTask(echo("v1", 1));
        assertEquals("127.0.0.1", ServerScoreManager.selectServerIp(task, null));
    }

    @Test
    public void theServerIpListIsFetchedOverHttpAndKept() throws Exception {
        HttpTestSupport.await(() -> CommConfig.getInstance().getTotalServerIPList().contains("127.0.0.5"));
        assertEquals(Arrays.asList("127.0.0.2", "127.0.0.1", "127.0.0.5"), CommConfig.getInstance().getTotalServerIPList());
        assertEquals(3, ServerIPConfigManager.getInstance().serverIPArrayWithCategory("common").size());
    }
}
