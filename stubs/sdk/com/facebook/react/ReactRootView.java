// Stand-in for React Native (com.facebook.react): the view a React component is rendered into. Starting
// an application asks JS, through AppRegistry, to run the component, with the initial props.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.appregistry.AppRegistry;

public class ReactRootView extends FrameLayout {
    private ReactInstanceManager reactInstanceManager;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle initialProperties) {
        reactInstanceManager = manager;
        WritableNativeMap params = new WritableNativeMap();
        params.putInt("rootTag", getId());
        if (initialProperties != null) {
            WritableNativeMap props = new WritableNativeMap();
            for (String key : initialProperties.keySet()) {
                // Every value becomes a string here, a null one as "null"; React Native's
                // Arguments.fromBundle keeps numbers, booleans and nested bundles typed.
                props.putString(key, String.valueOf(initialProperties.get(key)));
            }
            params.putMap("initialProps", props);
        }
        manager.createReactContext().getJSModule(AppRegistry.class).runApplication(moduleName, params);
    }

    public void unmountReactApplication() {
        if (reactInstanceManager != null && reactInstanceManager.getCurrentReactContext() != null) {
            reactInstanceManager.getCurrentReactContext().getJSModule(AppRegistry.class).unmountApplicationComponentAtRootTag(getId());
        }
        removeAllViews();
        reactInstanceManager = null;
    }
}
