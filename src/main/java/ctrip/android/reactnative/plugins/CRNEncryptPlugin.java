package ctrip.android.reactnative.plugins;

/** The core plugin JS calls "Encrypt"; the tree shows none of its functions. */
public class CRNEncryptPlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "Encrypt";
    }
}
