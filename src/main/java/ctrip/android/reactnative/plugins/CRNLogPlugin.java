package ctrip.android.reactnative.plugins;

/** The core plugin JS calls "Log"; the tree shows none of its functions. */
public class CRNLogPlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "Log";
    }
}
