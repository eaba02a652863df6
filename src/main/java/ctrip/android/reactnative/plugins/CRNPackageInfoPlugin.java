package ctrip.android.reactnative.plugins;

/** The core plugin JS calls "PackageInfo"; the tree shows none of its functions. */
public class CRNPackageInfoPlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "PackageInfo";
    }
}
