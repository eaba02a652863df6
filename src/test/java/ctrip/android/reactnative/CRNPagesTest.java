/*
 * Drives CRN pages under Robolectric. Each test sets CRN up through CRNTestSupport.init and a bus
 * provider, then opens a CRNBaseActivity from a CRNURL carried in the "ComponentName" extra. It
 * then checks either the JS calls recorded on the page's catalyst instance or the activities that
 * the "reactnative" bus object starts. The bundle file under PackageUtil.webappWorkDir is the
 * state the tests share: they create or delete it to get either a loaded page or the load-failed
 * view.
 */
package ctrip.android.reactnative;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import ctrip.android.bus.Bus;
import ctrip.android.bus.BusManager;
import ctrip.android.bus.BusObject;
import ctrip.android.bus.BusObjectProvider;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.reactnative.bus.CRNBusObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CRNBaseActivity opened with a CRNURL, and the "reactnative" bus object's actions. */
@RunWith(RobolectricTestRunner.class)
public class CRNPagesTest {
    /**
     * Parsed into a CRNURL: the path names the bundle that installBundle creates, CRNModuleName
     * becomes the component run by runApplication, initialPage reaches the initial props, and
     * reuseInstance=1 lets a second page share the React instance.
     */
    private static final String URL = "/rn_cyx/index.android.js?CRNModuleName=cyxrn&CRNType=1&reuseInstance=1&initialPage=ScheduleList";

    @Before
    public void setUp() {
        // Sets the CRN configs and core plugins again for every test, before the bus provider is
        // installed.
        CRNTestSupport.init();
        // the bus finds "reactnative" as BusObjectRegistry does
        BusManager.init(new BusObjectProvider() {
            // Accepts every registration without keeping it; lookups go through findBusObject
            // alone.
            public boolean register(BusObject busObject) { return true; }
            // A new CRNBusObject is built on each lookup of host "reactnative" and any other host
            // gets null, so only "reactnative/..." paths in Bus.callData reach an object.
            public BusObject findBusObject(String host) { return "reactnative".equals(host) ? new CRNBusObject(host) : null; }
            // Left empty, since these tests look objects up only through the synchronous
            // Bus.callData.
            public void asyncFindBusObject(Context c, String host, BusManager.AsyncBusObjectCallback cb) { }
        });
    }

    /**
     * The same path as URL's /rn_cyx/index.android.js, resolved under the work directory, which
     * the tests treat as the file a page of URL loads.
     */
    private static File bundle() {
        return new File(PackageUtil.webappWorkDir, "rn_cyx/index.android.js");
    }

    private static void installBundle() throws Exception {
        // Creates the rn_cyx directory first because createNewFile throws when the parent is
        // missing; an existing file is left as it is, and an empty file is enough for the page to
        // count as loaded here.
        bundle().getParentFile().mkdirs();
        bundle().createNewFile();
    }

    private static CRNBaseActivity open(String url) {
        // The CRNURL goes in as a serializable extra under "ComponentName"; setup() takes the
        // activity through create, start and resume, so the page has tried to load before this
        // returns.
        Intent intent = new Intent().putExtra("ComponentName", new CRNURL(url));
        return Robolectric.buildActivity(CRNBaseActivity.class, intent).setup().get();
    }

    private static Object[] lastJsCall(CRNBaseActivity activity) {
        // Reads the JS calls recorded on the page's current React context. As the tests read them,
        // index 1 holds the JS method name and the later indexes hold its arguments. An empty list
        // makes get(-1) throw IndexOutOfBoundsException.
        List<Object[]> calls = CRNBaseFragment.getCRNBaseFragment(activity).getReactInstanceManager()
                .getCurrentReactContext().getCatalystInstance().jsCalls;
        return calls.get(calls.size() - 1);
    }

    @Test
    public void aPageRunsItsComponentWithTheUrlParameters() throws Exception {
        installBundle();
        CRNBaseActivity activity = open(URL);
        // The empty bundle is enough to load; the last JS call runs module cyxrn, with
        // initialPage=ScheduleList from the URL placed under initialProps.
        assertTrue(activity.isJSLoaded());
        Object[] run = lastJsCall(activity);
        assertEquals("runApplication", run[1]);
        assertEquals("cyxrn", run[2]);
        assertEquals("ScheduleList", ((ReadableMap) run[3]).getMap("initialProps").getString("initialPage"));

        // reuseInstance: a second page of the product shares the instance; without it, it doesn't
        ReactInstanceManager first = CRNBaseFragment.getCRNBaseFragment(activity).getReactInstanceManager();
        // Opening URL again returns the same ReactInstanceManager, while reuseInstance=0 gets a
        // new one for the very same bundle.
        assertSame(first, CRNBaseFragment.getCRNBaseFragment(open(URL)).getReactInstanceManager());
        assertNotSame(first, CRNBaseFragment.getCRNBaseFragment(open(URL.replace("reuseInstance=1", "reuseInstance=0"))).getReactInstanceManager());
    }

    @Test
    public void withoutItsBundleThePageShowsLoadFailedAndRetries() throws Exception {
        // delete just returns false when no file exists, so the page fails to load whichever test
        // ran before.
        bundle().delete();
        CRNBaseActivity activity = open(URL);
        assertFalse(activity.isJSLoaded());
        View failed = activity.findViewById(R.id.crn_load_failed);
        assertEquals(View.VISIBLE, failed.getVisibility());
        // The text is what CRNTestSupport's UI config returns from getLoadingFailedText, and
        // onShowError is expected to have been recorded exactly once.
        assertEquals("加载失败", ((TextView) activity.findViewById(R.id.crn_load_failed_text)).getText().toString());
        assertEquals(1, CRNTestSupport.errorsShown.size());

        installBundle();
        // Retrying after the bundle appears loads the page in the same activity and hides the very
        // view found above, so it needs no second lookup.
        activity.findViewById(R.id.crn_retry).performClick();
        assertTrue(activity.isJSLoaded());
        assertEquals(View.GONE, failed.getVisibility());
    }

    @Test
    public void busStartsCrnActivitiesAndContainers() {
        Activity home = Robolectric.setupActivity(Activity.class);
        // callData answers true and starts CRNBaseActivity from home, and the extra's toString
        // gives back the URL string unchanged.
        assertEquals(true, Bus.callData(home, "reactnative/START_CRN_ACTIVITY", new CRNURL(URL)));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(CRNBaseActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(URL, started.getSerializableExtra("ComponentName").toString());

        // Adding restartWhenSizeChange=1 starts CRNBaseActivityChanges instead of CRNBaseActivity.
        Bus.callData(home, "reactnative/START_CRN_ACTIVITY", new CRNURL(URL + "&restartWhenSizeChange=1"));
        assertEquals(CRNBaseActivityChanges.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // START_CRN_CONTAINER takes the URL as a string plus a JSON string, which arrives
        // unchanged as the CRNURL's initParams; called without arguments it answers false.
        assertEquals(true, Bus.callData(home, "reactnative/START_CRN_CONTAINER", URL, "{\"orderId\":7}"));
        CRNURL container = (CRNURL) shadowOf(home).getNextStartedActivity().getSerializableExtra("ComponentName");
        assertEquals("{\"orderId\":7}", container.initParams);
        assertEquals(false, Bus.callData(home, "reactnative/START_CRN_CONTAINER"));
    }

    @Test
    public void busTellsContainersAndSendsPageEvents() throws Exception {
        installBundle();
        // With a null context, PREPARE_COMMON_INSTANCE answers false.
        assertEquals(false, Bus.callData(null, "reactnative/PREPARE_COMMON_INSTANCE"));
        CRNBaseActivity page = open(URL);
        // The instance records the product it serves as rn_cyx, the bundle directory named in URL.
        assertEquals("rn_cyx", CRNBaseFragment.getCRNBaseFragment(page).getReactInstanceManager().getCRNInstanceInfo().inUseProductName);
        // isRNContainer is true for the CRN page and false for a plain Activity.
        assertEquals(true, Bus.callData(null, "reactnative/isRNContainer", page));
        assertEquals(false, Bus.callData(null, "reactnative/isRNContainer", Robolectric.setupActivity(Activity.class)));

        WritableNativeMap event = new WritableNativeMap();
        event.putString("action", "refresh");
        // crnPageEvent forwards the map to JS as an emit of "crn_inner_page_event"; assertSame
        // shows that the map object itself is passed on, not a copy.
        Bus.callData(null, "reactnative/crnPageEvent", page, event);
        Object[] emitted = lastJsCall(page);
        assertEquals("emit", emitted[1]);
        assertEquals("crn_inner_page_event", emitted[2]);
        assertSame(event, emitted[3]);
    }
}
