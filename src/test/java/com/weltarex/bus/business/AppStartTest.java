/*
 * Runs the app's real start under Robolectric against local replacement servers and checks its
 * effects. The SOA server is seeded once with an experiment, a mobile config for app 5133 and an
 * rn_bus package. One test then waits for the start chain to report the device, client id and
 * package, load the config and experiment, and send traces. Another checks that Bus resolves the
 * reactnative host in either case. A third checks that the back key pops a fragment before it
 * finishes the activity.
 */
package com.weltarex.bus.business;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.ubt.mobile.UbtTestSupport;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;

import ctrip.android.bus.Bus;
import ctrip.android.http.HttpTestSupport;
import ctrip.android.reactnative.CRNSettingCtripIpActivity;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.service.abtest.CtripABTestingManager;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.util.LogUtil;
import replacement.SoaServer;
import replacement.UbtCollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's own start, BussinessApplication as the manifest names it, with the replacement SOA,
 * SOTP and UBT servers up on the loopback addresses the build's properties point the app at.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * Static, so the servers started once in startServers serve every test in the class.
     */
    static SoaServer soa;
    static UbtCollector ubt;

    @BeforeClass
    public static void startServers() throws Exception {
        // Everything seeded below must be in place before the app's start chain queries the
        // server; the start test waits for the app to pick it up.
        soa = HttpTestSupport.startServers("127.0.0.1");
        // Uses the same host:port split as UbtTestSupport.start and takes the port after the
        // colon.
        ubt = new UbtCollector(Integer.parseInt(System.getProperty("ubt.ip.list").split(":")[1]));
        // An experiment under exp_home, version B; the start test waits until the AB testing
        // manager returns a result for that code.
        JSONObject exp = new JSONObject();
        exp.put("expCode", "exp_home");
        exp.put("expVersion", "B");
        exp.put("state", true);
        exp.put("updateTime", 7L);
        soa.experiments.put("exp_home", exp);
        // Config category CTShareActivity for app 5133 with an empty Prolist, which the start test
        // waits to see through the mobile config manager.
        soa.configs.put("5133", Collections.singletonMap("CTShareActivity", "{\"Prolist\":[]}"));
        // A one-file product folder, index.js holding bus(), served as ReactNative package rn_bus
        // version 1; the start test expects a package report naming it.
        File product = folder.newFolder("rn_bus");
        Files.write(new File(product, "index.js").toPath(), "bus()".getBytes());
        soa.packages.put("rn_bus", new SoaServer.Pkg("ReactNative", 1, product));
    }

    @Test
    public void theStartChainDoesItsWork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BussinessApplication);
        // Waits for all four effects of the start together, since each comes from work that
        // finishes on its own schedule.
        HttpTestSupport.await(() -> !soa.deviceProfiles.isEmpty() && !soa.packageReports.isEmpty()
                && CtripMobileConfigManager.getMobileConfigModelByCategory("CTShareActivity") != null
                && CtripABTestingManager.getInstance().getABTestResultModelByExpCode("exp_home", null) != null);
        // The client id the app now holds must be one the server recorded.
        assertTrue(soa.clientIds.containsKey(ClientID.getClientID()));
        assertEquals("rn_bus", soa.packageReports.get(0).getString("productCode"));
        assertTrue(CRNPluginManager.get().invokeCallback(null, "Device", "isRemoteNotificationEnabled", null, null));

        HashMap<String, String> data = new HashMap<>();
        data.put("page", "start");
        LogUtil.logTrace("o_app_started", data);
        // Matches by trace code because the collector also receives the app's own start logs.
        UbtTestSupport.await(() -> UbtTestSupport.traces(ubt).stream().anyMatch(trace -> "o_app_started".equals(trace.trace_code)));
    }

    @Test
    public void busFindsTheCrnObjectAndNothingForAnUnknownHost() {
        // Both spellings of the host return FALSE when asked about the application itself, so the
        // host lookup ignores case; an unknown host gives null rather than an exception.
        assertEquals(Boolean.FALSE, Bus.callData(RuntimeEnvironment.getApplication(), "reactnative/isRNContainer", RuntimeEnvironment.getApplication()));
        assertEquals(Boolean.FALSE, Bus.callData(RuntimeEnvironment.getApplication(), "ReactNative/isRNContainer", RuntimeEnvironment.getApplication()));
        assertNull(Bus.callData(RuntimeEnvironment.getApplication(), "nosuchmodule/anything"));
    }

    @Test
    public void theBackKeyPopsAFragmentBeforeItClosesTheScreen() {
        CRNSettingCtripIpActivity activity = Robolectric.buildActivity(CRNSettingCtripIpActivity.class).setup().get();
        // Puts one fragment on the back stack and runs the commit at once, so the stack holds one
        // entry before the first key press.
        activity.getSupportFragmentManager().beginTransaction().add(new Fragment(), "page").addToBackStack("page").commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        // The first back press is consumed by popping that entry and leaves the activity open; the
        // second, with an empty stack, finishes it.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
