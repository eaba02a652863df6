package ctrip.android.reactnative.plugins;

/** The core plugin JS calls "Dev"; the tree shows none of its functions. */
public class CRNDevPlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "Dev";
    }
}
