package ctrip.android.reactnative.plugins;

/** The core plugin JS calls "UBT"; the tree shows none of its functions. */
public class CRNUBTPlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "UBT";
    }
}
