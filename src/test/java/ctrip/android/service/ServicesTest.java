/*
 * Exercises the service clients against the local SOA server from HttpTestSupport: client-id
 * creation and storage, AB-test fetch and lookup, mobile config fetch, and device-profile upload.
 * A class-wide setup seeds the server's config and experiment tables once, and each test then
 * takes the server from HttpTestSupport.start() and gives ClientID a new store. Each result comes
 * through a callback or a later update of a manager, so every test awaits a condition before
 * asserting. Most tests first create a client id for appId 5133, and the profile test looks its
 * upload up under that id.
 */
package ctrip.android.service;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import ctrip.android.http.HttpTestSupport;
import ctrip.android.service.abtest.CtripABTestingManager;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.android.service.clientinfo.ClientIDManager;
import ctrip.android.service.clientinfo.DeviceProfileManager;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import replacement.SoaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private SoaServer server;

    /** The tables the app's own start reads its configs and AB tests from. */
    @BeforeClass
    public static void tables() throws Exception {
        // Seeds the tables once for the class: appId 5133's CommunicationConfig holds {"retry":2},
        // which the mobile config test reads back, and exp_home is version B with state true.
        SoaServer server = HttpTestSupport.startServers("127.0.0.1");
        server.configs.put("5133", Collections.singletonMap("CommunicationConfig", "{\"retry\":2}"));
        JSONObject exp = new JSONObject();
        exp.put("expCode", "exp_home");
        exp.put("expVersion", "B");
        exp.put("state", true);
        exp.put("updateTime", 7L);
        server.experiments.put("exp_home", exp);
    }

    @Before
    public void setUp() throws Exception {
        server = HttpTestSupport.start();
        ClientID.getInstance(RuntimeEnvironment.getApplication());
        // A new DefaultClientIDStore for each test, so the id that getClientID reports comes from
        // this test's creation.
        ClientID.setClientIDStore(new ClientID.DefaultClientIDStore());
    }

    private String createClientId(String appId) throws Exception {
        // The callback stores the id on success or "failed" on failure, so await ends either way
        // and a failure shows up as a mismatch in the asserts.
        final AtomicReference<String> result = new AtomicReference<>();
        ClientIDManager.sendCreateClientID(RuntimeEnvironment.getApplication(), appId, new ClientIDManager.OnGetClientResult() {
            public void onSuccess(String clientId) { result.set(clientId); }
            public void onFailed() { result.set("failed"); }
        }, true);
        HttpTestSupport.await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void createsAndStoresClientId() throws Exception {
        // The id is one the server has issued, and it is the one ClientID now reports.
        String id = createClientId("5133");
        assertTrue(server.clientIds.containsKey(id));
        assertEquals(id, ClientID.getClientID());
    }

    @Test
    public void storeRefusesIdOutOfFormat() throws Exception {
        // With serial 5 set for appId 5134, the server issues 20000513400000000005; the test
        // expects the store to refuse it, so getClientID holds something else.
        server.clientIdSerials.put("5134", 5L);
        String id = createClientId("5134");
        assertEquals("20000513400000000005", id);
        assertNotEquals(id, ClientID.getClientID());
    }

    @Test
    public void fetchesAndLooksUpAbTestsInServerBooleanForm() throws Exception {
        createClientId("5133");
        // The fetch fills the manager later, and the lookup with a null second argument gives null
        // until then, which await polls on.
        CtripABTestingManager.getInstance().sendGetABTestModels();
        HttpTestSupport.await(() -> CtripABTestingManager.getInstance().getABTestResultModelByExpCode("exp_home", null) != null);
        CtripABTestingManager.CtripABTestResultModel model = CtripABTestingManager.getInstance().getABTestResultModelByExpCode("exp_home", null);
        assertEquals("B", model.expVersion);
        // state reads back as the boolean true that was seeded for exp_home.
        assertTrue(model.state);
    }

    @Test
    public void aFilteredAbTestReachesTheAsyncCallback() throws Exception {
        createClientId("5133");
        final CtripABTestingManager.CtripABTestResultModel filtered = new CtripABTestingManager.CtripABTestResultModel();
        // The filter supplies a model for exp_filtered, an experiment the seeded tables lack, and
        // the async lookup hands exactly that model to the callback.
        CtripABTestingManager.getInstance().init((expCode, ext) -> "exp_filtered".equals(expCode) ? filtered : null);
        final AtomicReference<CtripABTestingManager.CtripABTestResultModel> result = new AtomicReference<>();
        CtripABTestingManager.getInstance().getABTestResultModelByExpCode("exp_filtered", null, result::set);
        HttpTestSupport.await(() -> result.get() != null);
        // The filter is cleared before the assert, so the singleton is left without it even when
        // the assert fails.
        CtripABTestingManager.getInstance().init(null);
        assertSame(filtered, result.get());
    }

    @Test
    public void fetchesAndLooksUpMobileConfigByCategory() throws Exception {
        CtripMobileConfigManager.sendGetMobileConfigs(null);
        HttpTestSupport.await(() -> CtripMobileConfigManager.getMobileConfigModelByCategory("CommunicationConfig") != null);
        // configJSON parses the stored string, so retry reads back as the integer 2.
        assertEquals(2, CtripMobileConfigManager.getMobileConfigModelByCategory("CommunicationConfig").configJSON().optInt("retry"));
    }

    @Test
    public void uploadsDeviceProfile() throws Exception {
        String id = createClientId("5133");
        final AtomicReference<String> result = new AtomicReference<>();
        // Sends appId 5133 with a one-entry extension map; the server stores the profile under the
        // client id created above.
        DeviceProfileManager.uploadDeviceProfile(RuntimeEnvironment.getApplication(), "5133",
                Collections.<String, Object>singletonMap("channel", "test"), new DeviceProfileManager.OnSendDeviceInfoResult() {
                    public void onSuccess() { result.set("ok"); }
                    public void onFailed() { result.set("failed"); }
                });
        HttpTestSupport.await(() -> result.get() != null);
        assertEquals("ok", result.get());
        JSONObject profile = server.deviceProfiles.get(id);
        // The stored profile's oS is expected to be android, and its extension string is expected
        // to contain the channel value test.
        assertEquals("android", profile.getString("oS"));
        assertTrue(profile.getString("extension").contains("test"));
    }
}
