package ctrip.android.reactnative.plugins;

/** The core plugin JS calls "Notification"; the tree shows none of its functions. */
public class CRNNotificationPlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "Notification";
    }
}
