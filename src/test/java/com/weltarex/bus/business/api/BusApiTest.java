package com.weltarex.bus.business.api;

import android.os.Looper;

import com.weltarex.bus.business.fragment.ScreenSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ctrip.android.http.HttpTestSupport;
import ctrip.android.pushsdkv2.PushClient;
import ctrip.android.pushsdkv2.utils.StorageUtil;
import replacement.BusServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * BusApi.uploadToken, which no screen calls: the push listener BussinessApplication sets sends the
 * token a push SDK hands on for the driver logged in. Every other BusApi call is driven through its
 * screen by the screens' tests.
 */
@RunWith(RobolectricTestRunner.class)
public class BusApiTest {

    static BusServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ScreenSupport.startServer();
    }

    @Test
    public void aPushTokenIsUploadedForTheDriverLoggedIn() throws Exception {
        ScreenSupport.logIn();
        // as a vendor's push manager hands its token on
        StorageUtil.savePushToken(RuntimeEnvironment.getApplication(), PushClient.XM_PREFIX + "push-1", PushClient.XM_PREFIX);
        shadowOf(Looper.getMainLooper()).idle();
        HttpTestSupport.await(() -> "XM_push-1".equals(server.drivers.getJSONObject(0).getString("pushToken")));
    }
}
