package ctrip.android.pkg;

/**
 * Tells the shared packages, which every product's pages load, from the products' own.
 */
public class PackageInstallManager {

    public static boolean isCommonPackageForProductName(String productName) {
        return productName != null && productName.toLowerCase().endsWith("_common");
    }

    /** Downloads unpack into the product's work folder, so a product is installed once that folder exists. */
    public static boolean installPackageForProduct(String productName) {
        return ctrip.android.pkg.util.PackageUtil.isExistWorkDirForProduct(productName);
    }
}
