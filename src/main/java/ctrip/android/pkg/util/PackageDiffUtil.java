package ctrip.android.pkg.util;

/**
 * Merges a package's diff into the files in use; a hook set here hears of each file merged
 * (target file path, path inside the package).
 */
public class PackageDiffUtil {

    public interface MergeHook {
        void mergeFile(String targetFilePath, String assetsPath);
    }

    private static MergeHook mergeHook;

    public static void setMergeHook(MergeHook hook) {
        mergeHook = hook;
    }
}
