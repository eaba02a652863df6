package ctrip.android.reactnative.plugins;

/** The core plugin JS calls "Page"; the tree shows none of its functions. */
public class CRNPagePlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "Page";
    }
}
