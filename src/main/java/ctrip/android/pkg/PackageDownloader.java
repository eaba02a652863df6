/*
 * Each product is queued at most once at a time: the downloading map holds a listener list per
 * product from queueing until its download ends, and every access to that map is synchronized on
 * the instance. The work runs on one single-thread executor, so downloads happen one after another
 * in queue order. When a download ends, whether it worked or failed, the zip is deleted and the
 * status is reported. The model's own callback and then every added listener hear the same Error.
 */
package ctrip.android.pkg;

import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.pkg.util.PackageLogUtil;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.foundation.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads packages one after another on its own thread: fetches the zip, checks its MD5 against
 * the signature, unpacks it into the product's work dir, records it and reports the outcome.
 */
public class PackageDownloader {

    /**
     * One shared instance, so the downloading map and the single download thread are shared by all
     * callers.
     */
    private static final PackageDownloader instance = new PackageDownloader();

    private final ExecutorService downloadThread = Executors.newSingleThreadExecutor();
    /**
     * Key is the product name, present only while that product is queued or downloading; value is
     * the extra listeners added meanwhile.
     */
    private final HashMap<String, List<PackageDownloadListener>> downloading = new HashMap<>();

    public static PackageDownloader getInstance() {
        return instance;
    }

    public synchronized boolean isInDownloadingForProduct(String productName) {
        return downloading.containsKey(productName);
    }

    /**
     * Only adds when the product is queued or downloading; otherwise the listener is dropped and
     * never called.
     */
    public synchronized void addDownloadCallback(String productName, PackageDownloadListener listener) {
        if (downloading.containsKey(productName)) {
            downloading.get(productName).add(listener);
        }
    }

    public void startDownloadHybridPackagesV2(ArrayList<PackageModel> packageModels) {
        if (packageModels == null) {
            return;
        }
        PackageLogUtil.xlgLog("开始下载增量--总共" + packageModels.size() + "条");
        for (final PackageModel model : packageModels) {
            // Check and put happen under one lock, so two calls with the same product queue it
            // once; a duplicate inside the same list is skipped too.
            synchronized (this) {
                if (downloading.containsKey(model.getProductName())) {
                    continue;
                }
                // The empty list marks the product as downloading before its task runs, so
                // addDownloadCallback can attach listeners from this point on.
                downloading.put(model.getProductName(), new ArrayList<PackageDownloadListener>());
            }
            downloadThread.execute(new Runnable() {
                @Override
                public void run() {
                    download(model);
                }
            });
        }
    }

    private void download(PackageModel model) {
        String productName = model.getProductName();
        model.startDownloadTimestamp = System.currentTimeMillis();
        // result starts as None; each check below sets its own error before throwing, so the outer
        // catch only has to log.
        PackageError result = PackageError.None;
        // The zip sits in the parent of webappWorkDir and is named after the product, e.g. foo.zip
        // for product foo.
        File zip = new File(PackageUtil.webappWorkDir.getParentFile(), productName + ".zip");
        try {
            try {
                fetch(model.pkgURL, zip);
            } catch (IOException e) {
                result = PackageError.Download;
                throw e;
            }
            // Compares the hex MD5 of the downloaded bytes with signCode, ignoring case; a
            // mismatch fails before the work dir is touched.
            if (!md5(zip).equalsIgnoreCase(model.signCode)) {
                result = PackageError.Signature;
                throw new IOException("signature mismatch");
            }
            try {
                File workDir = new File(PackageUtil.webappWorkDir, productName);
                FileUtil.delDir(workDir.getAbsolutePath());
                unzip(zip, workDir);
            } catch (IOException | RuntimeException e) {
                result = PackageError.Unzip;
                throw e;
            }
            // Reached only when fetch, signature and unzip all passed, so only checked, unpacked
            // packages enter the history.
            model.isDownloadedFromServer = true;
            PackageDBUtil.saveDownloadedPackageModel(model);
        } catch (Exception e) {
            PackageLogUtil.xlgLog("download failed: " + productName + " " + e);
        }
        // The zip is removed on every path, success or failure.
        zip.delete();
        PackageStatusReportRequest.reportPackageStatus(model, result);

        // Example: a signature mismatch on product foo gives Error(-202, "Signature", "foo").
        Error error = result == PackageError.None ? null : new Error(result.code, result.name(), productName);
        List<PackageDownloadListener> listeners;
        synchronized (this) {
            // Removing the entry under the lock ends the downloading state; a listener added after
            // this is dropped, and the product can be queued again.
            listeners = downloading.remove(productName);
        }
        // The model's own callback runs first, then the added listeners, all on the download
        // thread.
        if (model.downloadCallback != null) {
            model.downloadCallback.onPackageDownloadCallback(model, error);
        }
        for (PackageDownloadListener listener : listeners) {
            listener.onPackageDownloadCallback(model, error);
        }
    }

    private static void fetch(String url, File file) throws IOException {
        // Creates the parent folder so FileOutputStream can create the zip file.
        file.getParentFile().mkdirs();
        Request request = new Request.Builder().url(url).build();
        try (Response response = CtripHTTPClientV2.getInstance().getOkHttpClient().newCall(request).execute()) {
            // A non-2xx status becomes an IOException, which download marks as a Download failure.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            }
        }
    }

    private static String md5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new java.io.FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
        }
        // Formats the digest as 32 lowercase hex digits, zero-padded because BigInteger drops
        // leading zeros; a digest whose first byte is 0x0a still starts with 0a.
        return String.format("%032x", new BigInteger(1, digest.digest()));
    }

    private static void unzip(File zip, File dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File target = new File(dir, entry.getName());
                // Refuses any entry whose canonical path does not lie below dir, e.g. ../x, which
                // aborts the whole unpack as an Unzip failure.
                if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    throw new IOException("bad entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // An entry can arrive without entries for its folders, so the parent is created
                // for each file.
                target.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(target)) {
                    // Copies only the current entry, because ZipInputStream reports end of stream
                    // at the end of each entry.
                    copy(in, out);
                }
            }
        }
    }

    private static void copy(InputStream in, FileOutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Copies in 8 KB chunks until read returns -1; the callers close both streams.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
