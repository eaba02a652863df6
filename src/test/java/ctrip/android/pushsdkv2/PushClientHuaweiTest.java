package ctrip.android.pushsdkv2;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;


import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The factory's Huawei branch: a class of its own, since DeviceUtil reads the brand once. */
@RunWith(RobolectricTestRunner.class)
public class PushClientHuaweiTest {

    /** DeviceUtil reads the brand when the app's start first asks it. */
    @BeforeClass
    public static void brand() {
        ShadowBuild.setBrand("HONOR");
    }

    @Test
    public void huaweiTokenReachesTheListener() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setBrand("HONOR");
        ShadowSystemProperties.override("ro.build.hw_emui_api_level", "21");
        PackageInfo hwid = new PackageInfo();
        hwid.packageName = "com.huawei.hwid";
        hwid.versionCode = 20401301;
        shadowOf(app.getPackageManager()).installPackage(hwid);

        PushClientTest.Listener listener = new PushClientTest.Listener();
        PushClientTest.startPushClient(app, listener);
        assertTrue(listener.token.matches("HW_\\w+"));
    }
}
