package ctrip.android.reactnative.plugins;

/** The core plugin JS calls "Env"; the tree shows none of its functions. */
public class CRNEnvPlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "Env";
    }
}
