/*
 * Callback for one product's download; error is null when it succeeded.
 */
package ctrip.android.pkg;

public interface PackageDownloadListener {
    void onPackageDownloadCallback(PackageModel packageModel, Error error);
}
