package ctrip.android.reactnative.plugins;

/** The core plugin JS calls "Screen"; the tree shows none of its functions. */
public class CRNScreenPlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "Screen";
    }
}
