package ctrip.android.pkg;

/**
 * Tells the shared packages, which every product's pages load, from the products' own.
 */
public class PackageInstallManager {

    public static boolean isCommonPackageForProductName(String productName) {
        return productName != null && productName.toLowerCase().endsWith("_common");
    }
}
