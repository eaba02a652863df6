package ctrip.android.reactnative.plugins;

/** The core plugin JS calls "Toast"; the tree shows none of its functions. */
public class CRNToastPlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "Toast";
    }
}
