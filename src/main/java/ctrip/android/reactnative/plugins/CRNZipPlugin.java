package ctrip.android.reactnative.plugins;

/** The core plugin JS calls "Zip"; the tree shows none of its functions. */
public class CRNZipPlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "Zip";
    }
}
