// Stand-in for React Native (com.facebook.react): hands view events to JS's RCTEventEmitter.
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.ReactApplicationContext;

public class EventDispatcher {
    private final ReactApplicationContext reactContext;

    public EventDispatcher(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    public void dispatchEvent(Event event) {
        event.dispatch(reactContext.getJSModule(RCTEventEmitter.class));
    }
}
