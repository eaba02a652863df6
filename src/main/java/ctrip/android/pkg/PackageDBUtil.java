/*
 * Keeps one JSON record per product in the package downloader's SharedPreferences, under the key
 * history_ plus the product name, so each save replaces that product's earlier record. The
 * downloader saves a record only after a package is fetched, checked and unpacked. The readers
 * rebuild PackageModel objects from these records, and deleteH5History drops all of them at once
 * while leaving other keys in the file.
 */
package ctrip.android.pkg;

import android.content.SharedPreferences;

import ctrip.android.pkg.util.PackageCacheUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * The download history: the last installed package of each product.
 */
public class PackageDBUtil {

    /**
     * The prefix marks history keys, so the scan and the delete below pass over any other entries
     * stored in the same preferences file.
     */
    private static final String KEY_PREFIX = "history_";

    static void saveDownloadedPackageModel(PackageModel model) {
        try {
            JSONObject json = new JSONObject();
            json.put("pkgName", model.getProductName());
            json.put("pkgId", model.getPkgId());
            json.put("pkgType", model.packageType);
            json.put("pkgURL", model.pkgURL);
            json.put("signature", model.signCode);
            // commit writes synchronously, so the record is stored before the downloader reports
            // success; if building the JSON throws, commit is never reached and the older record
            // stays.
            PackageCacheUtil.getPackageDownloaderSP().edit().putString(KEY_PREFIX + model.getProductName(), json.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static PackageModel getLastDownloadPackageModelForProduct(String productName) {
        String json = PackageCacheUtil.getPackageDownloaderSP().getString(KEY_PREFIX + productName, null);
        try {
            // A missing key gives null, and a stored value that fails to parse also gives null
            // instead of throwing.
            return json == null ? null : new PackageModel(new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }

    static ArrayList<PackageModel> getDownloadedPackageModels() {
        ArrayList<PackageModel> models = new ArrayList<>();
        for (String key : PackageCacheUtil.getPackageDownloaderSP().getAll().keySet()) {
            if (key.startsWith(KEY_PREFIX)) {
                // The key minus its prefix is the product name, so each history key yields at most
                // one model; a record that cannot be parsed is left out.
                PackageModel model = getLastDownloadPackageModelForProduct(key.substring(KEY_PREFIX.length()));
                if (model != null) {
                    models.add(model);
                }
            }
        }
        return models;
    }

    public static void deleteH5History() {
        SharedPreferences sp = PackageCacheUtil.getPackageDownloaderSP();
        SharedPreferences.Editor edit = sp.edit();
        // All removals go on one editor and are committed once; keys without the prefix are kept.
        for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
            if (entry.getKey().startsWith(KEY_PREFIX)) {
                edit.remove(entry.getKey());
            }
        }
        edit.commit();
    }
}
