package ctrip.business.comm;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import ctrip.android.http.HttpConfig;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.InnerHttpCallback;
import ctrip.android.network.NetworkConfigManager;
import ctrip.android.network.serverip.ServerIPConfigManager;
import ctrip.android.network.tcphttp.CTHTTPSOTPSender;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.CtripBusinessBean;
import ctrip.business.iplist.IpWeightManager;
import ctrip.common.sotp.SOTPBusinessHandler;
import ctrip.foundation.BaseInfoProvider;
import ctrip.foundation.FoundationLibConfig;
import replacement.SotpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Server choice: V1 by ping scores, V2 by connect weights, with a dead address in the lists.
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
        Thread.sleep(5000); // the first pings of both addresses, one after the other, end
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
}
