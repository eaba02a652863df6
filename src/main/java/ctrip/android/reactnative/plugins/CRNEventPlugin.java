package ctrip.android.reactnative.plugins;

/** The core plugin JS calls "Event"; the tree shows none of its functions. */
public class CRNEventPlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "Event";
    }
}
