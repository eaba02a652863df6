package ctrip.android.pkg.util;

import ctrip.android.pkg.PackageDBUtil;
import ctrip.android.pkg.PackageModel;
import ctrip.foundation.FoundationContextHolder;

import java.io.File;
import java.util.ArrayList;

/**
 * Where packages are installed: one work dir per product under webappWorkDir. The app ships no
 * built-in packages (it has no assets), so the in-app lookups find none.
 */
public class PackageUtil {

    public static File webappWorkDir = new File(FoundationContextHolder.getContext().getFilesDir(), "webapp_work");

    public static boolean isExistWorkDirForProduct(String productName) {
        return new File(webappWorkDir, productName).isDirectory();
    }

    public static PackageModel getinAppFullPackageModelForProduct(String productName) {
        return null;
    }

    /** The id of the package in the product's work dir, the last one downloaded; "" when none is. */
    public static String inUsePkgIdForProduct(String productName) {
        PackageModel model = isExistWorkDirForProduct(productName) ? PackageDBUtil.getLastDownloadPackageModelForProduct(productName) : null;
        return model == null ? "" : model.getPkgId();
    }

    public static String inAppFullPkgIdForProduct(String productName) {
        PackageModel model = getinAppFullPackageModelForProduct(productName);
        return model == null ? "" : model.getPkgId();
    }

    public static ArrayList<PackageModel> getNeverDownloadedInAppHighLevelPackages() {
        return new ArrayList<>();
    }
}
