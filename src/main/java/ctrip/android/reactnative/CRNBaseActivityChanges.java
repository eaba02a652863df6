package ctrip.android.reactnative;

/**
 * A CRN screen that is built anew when the window's size changes (its manifest entry handles no
 * configuration change itself), for pages whose URL asks for restartWhenSizeChange.
 */
public class CRNBaseActivityChanges extends CRNBaseActivity {
}
