/*
 * Tests package updating against a local SOA server that lists packages, each with a type, a
 * priority number and a folder of content, and that keeps the reports the client sends after each
 * install attempt. Class-wide setup registers two products before any test runs: the one with
 * priority 1 must end up installed in the work directory, the one with priority 100 must not. The
 * second test changes a package's file after its listing is fetched, so the download fails its
 * check, nothing is installed, and the report carries the signature error code.
 */
package ctrip.android.pkg;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import ctrip.android.http.HttpTestSupport;
import ctrip.android.pkg.util.PackageUtil;
import replacement.SoaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PackageManagerTest {

    /**
     * As a class rule, the folder lasts until every test has finished, so product folders made in
     * the class setup stay in place for the server to serve.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private SoaServer server;

    /** The packages the app's own start asks for: one to install now, one of a later priority. */
    @BeforeClass
    public static void packages() throws Exception {
        // The servers start on the loopback address before any test, and both products are put on
        // the server this call returns.
        SoaServer server = HttpTestSupport.startServers("127.0.0.1");
        server.packages.put("rn_home", new SoaServer.Pkg("ReactNative", 1, product("rn_home", "home()")));
        server.packages.put("rn_later", new SoaServer.Pkg("ReactNative", 100, product("rn_later", "later()")));
    }

    @Before
    public void setUp() throws Exception {
        // Each test looks up its reports on the server returned here.
        server = HttpTestSupport.start();
    }

    /**
     * Returns the first report for the product code, or null while none has arrived, which is the
     * condition the tests poll on.
     */
    private static JSONObject report(SoaServer server, String product) {
        for (JSONObject report : server.packageReports) {
            if (product.equals(report.getString("productCode"))) {
                return report;
            }
        }
        return null;
    }

    /**
     * Makes a folder named after the product holding an index.js with the given text; folder names
     * must differ within the rule.
     */
    private static File product(String name, String content) throws Exception {
        File dir = folder.newFolder(name);
        Files.write(new File(dir, "index.js").toPath(), content.getBytes());
        return dir;
    }

    @Test
    public void requestsFiltersDownloadsUnpacksAndReports() throws Exception {
        // the app's start has asked already; asked again within its interval, the loop waits
        PackageManager.requestAndDownloadNewestPackagesIfNeed();
        HttpTestSupport.await(() -> report(server, "rn_home") != null);
        File index = new File(PackageUtil.webappWorkDir, "rn_home/index.js");
        // The installed file must hold exactly the content the server offered.
        assertEquals("home()", new String(Files.readAllBytes(index.toPath())));
        // A report with no errorCode marks a successful install.
        assertNull(report(server, "rn_home").get("errorCode"));
        // The priority 100 product is not installed by this pass.
        assertFalse(PackageUtil.isExistWorkDirForProduct("rn_later"));
    }

    @Test
    public void packageFailingItsCheckIsNotInstalled() throws Exception {
        File dir = product("rn_pay", "pay()");
        server.packages.put("rn_pay", new SoaServer.Pkg("ReactNative", 1, dir));
        final AtomicReference<ArrayList<PackageModel>> list = new AtomicReference<>();
        PackageManager.requestNewestPackageForProduct("rn_pay", (models, error) -> list.set(models));
        HttpTestSupport.await(() -> list.get() != null);

        // The content is changed after the listing was fetched and before the download, so the
        // download fails with the signature error.
        Files.write(new File(dir, "index.js").toPath(), "changed()".getBytes());
        final AtomicReference<Error> result = new AtomicReference<>();
        // The callback is set on the model before the download starts, so its result cannot arrive
        // unseen.
        list.get().get(0).downloadCallback = (model, error) -> result.set(error);
        PackageDownloader.getInstance().startDownloadHybridPackagesV2(list.get());
        HttpTestSupport.await(() -> result.get() != null);
        assertEquals(PackageError.Signature.code, result.get().code);
        assertFalse(PackageUtil.isExistWorkDirForProduct("rn_pay"));
        // The report reaches the server separately from the callback, so it gets its own wait.
        HttpTestSupport.await(() -> report(server, "rn_pay") != null);
        assertEquals(PackageError.Signature.code, report(server, "rn_pay").getIntValue("errorCode"));
    }
}
