package ctrip.android.reactnative.plugins;

/** The core plugin JS calls "ABTest"; the tree shows none of its functions. */
public class CRNABTestPlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "ABTest";
    }
}
