// Stand-in for React Native (com.facebook.react): the context views are made in; it shares the bridge
// of the application's ReactContext.
package com.facebook.react.uimanager;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

public class ThemedReactContext extends ReactContext {
    public ThemedReactContext(ReactApplicationContext reactContext, Context base) {
        super(base);
        initializeWithInstance(reactContext.getCatalystInstance());
    }
}
