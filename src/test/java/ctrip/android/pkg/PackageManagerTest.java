package ctrip.android.pkg;

import android.app.Application;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
@Config(application = Application.class)
public class PackageManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SoaServer server;

    @Before
    public void setUp() throws Exception {
        server = HttpTestSupport.start();
        server.packages.clear();
        server.packageReports.clear();
    }

    private File product(String name, String content) throws Exception {
        File dir = folder.newFolder(name);
        Files.write(new File(dir, "index.js").toPath(), content.getBytes());
        return dir;
    }

    @Test
    public void requestsFiltersDownloadsUnpacksAndReports() throws Exception {
        server.packages.put("rn_home", new SoaServer.Pkg("ReactNative", 1, product("rn_home", "home()")));
        server.packages.put("rn_later", new SoaServer.Pkg("ReactNative", 100, product("rn_later", "later()")));
        PackageManager.requestAndDownloadNewestPackagesIfNeed();
        HttpTestSupport.await(() -> !server.packageReports.isEmpty());
        File index = new File(PackageUtil.webappWorkDir, "rn_home/index.js");
        assertEquals("home()", new String(Files.readAllBytes(index.toPath())));
        assertEquals("rn_home", server.packageReports.get(0).getString("productCode"));
        assertNull(server.packageReports.get(0).get("errorCode"));
        assertFalse(PackageUtil.isExistWorkDirForProduct("rn_later"));
        assertEquals("rn_home", PackageDBUtil.getLastDownloadPackageModelForProduct("rn_home").productName);
    }

    @Test
    public void packageFailingItsCheckIsNotInstalled() throws Exception {
        File dir = product("rn_pay", "pay()");
        server.packages.put("rn_pay", new SoaServer.Pkg("ReactNative", 1, dir));
        final AtomicReference<ArrayList<PackageModel>> list = new AtomicReference<>();
        PackageManager.requestNewestPackageForProduct("rn_pay", (models, error) -> list.set(models));
        HttpTestSupport.await(() -> list.get() != null);

        Files.write(new File(dir, "index.js").toPath(), "changed()".getBytes());
        final AtomicReference<Error> result = new AtomicReference<>();
        list.get().get(0).downloadCallback = (model, error) -> result.set(error);
        PackageDownloader.getInstance().startDownloadHybridPackagesV2(list.get());
        HttpTestSupport.await(() -> result.get() != null);
        assertEquals(PackageError.Signature.code, result.get().code);
        assertFalse(PackageUtil.isExistWorkDirForProduct("rn_pay"));
        HttpTestSupport.await(() -> !server.packageReports.isEmpty());
        assertEquals(PackageError.Signature.code, server.packageReports.get(0).getIntValue("errorCode"));
    }
}
