package ctrip.android.reactnative.plugins;

/** The core plugin JS calls "MobileConfig"; the tree shows none of its functions. */
public class CRNMobileConfigPlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "MobileConfig";
    }
}
