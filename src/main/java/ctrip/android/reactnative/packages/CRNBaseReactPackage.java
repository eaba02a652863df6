/*
 * Package handed to a React instance. Both lists are built by CRNProvider for the given context,
 * so this class keeps no state and adds nothing of its own.
 */
package ctrip.android.reactnative.packages;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

import ctrip.android.reactnative.CRNProvider;

/** Hands an instance CRN's native modules and view managers, with the host's own. */
public class CRNBaseReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return CRNProvider.provideNativeModules(reactContext);
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return CRNProvider.provideViewManagers(reactContext);
    }
}
