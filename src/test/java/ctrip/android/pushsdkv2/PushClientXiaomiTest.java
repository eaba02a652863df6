/*
 * Checks that the brand set in brand(), with the push service package installed, leads PushClient
 * to register through MiPushClient. Once XMIntentService has run, the listener must receive "XM_"
 * plus MiPushClient's reg id.
 */
package ctrip.android.pushsdkv2;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import static ctrip.android.http.HttpTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The factory's Xiaomi branch: a class of its own, since DeviceUtil reads the brand once. */
@RunWith(RobolectricTestRunner.class)
public class PushClientXiaomiTest {

    /** DeviceUtil reads the brand when the app's start first asks it. */
    @BeforeClass
    public static void brand() {
        ShadowBuild.setBrand("Xiaomi");
    }

    @Test
    public void xiaomiTokenReachesTheListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setBrand("Xiaomi");
        // Installed so that the device appears to have this package.
        PackageInfo xmsf = new PackageInfo();
        xmsf.packageName = "com.xiaomi.xmsf";
        xmsf.versionCode = 105;
        shadowOf(app.getPackageManager()).installPackage(xmsf);

        PushClientTest.Listener listener = new PushClientTest.Listener();
        PushClientTest.startPushClient(app, listener);
        // The reg id arrives only after the queued intent service runs, hence the await after it.
        PushClientTest.runXMIntentService(app);
        await(() -> listener.token != null);
        assertEquals("XM_" + MiPushClient.getRegId(app), listener.token);
    }
}
