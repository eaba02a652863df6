// Stand-in for react-native-gesture-handler's module (com.swmansion.gesturehandler.react): JS makes a
// PanGestureHandler (j) or TapGestureHandler (n) from its config, attaches it to a view by tag, and
// is told each change of its state as an "onGestureHandlerStateChange" device event.
package com.swmansion.gesturehandler.react;

import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.UIManagerModule;
import com.swmansion.gesturehandler.GestureHandler;
import com.swmansion.gesturehandler.j;
import com.swmansion.gesturehandler.n;

public class RNGestureHandlerModule extends ReactContextBaseJavaModule {
    private final SparseArray<GestureHandler> handlers = new SparseArray<>();

    public RNGestureHandlerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNGestureHandlerModule";
    }

    @ReactMethod
    public void createGestureHandler(String handlerName, final int handlerTag, ReadableMap config) {
        GestureHandler handler;
        if ("PanGestureHandler".equals(handlerName)) {
            j pan = new j(getReactApplicationContext());
            if (config.hasKey("activeOffsetXStart")) pan.a((float) config.getDouble("activeOffsetXStart"));
            if (config.hasKey("activeOffsetXEnd")) pan.b((float) config.getDouble("activeOffsetXEnd"));
            if (config.hasKey("failOffsetXStart")) pan.c((float) config.getDouble("failOffsetXStart"));
            if (config.hasKey("failOffsetXEnd")) pan.d((float) config.getDouble("failOffsetXEnd"));
            if (config.hasKey("activeOffsetYStart")) pan.e((float) config.getDouble("activeOffsetYStart"));
            if (config.hasKey("activeOffsetYEnd")) pan.f((float) config.getDouble("activeOffsetYEnd"));
            if (config.hasKey("failOffsetYStart")) pan.g((float) config.getDouble("failOffsetYStart"));
            if (config.hasKey("failOffsetYEnd")) pan.h((float) config.getDouble("failOffsetYEnd"));
            if (config.hasKey("minDist")) pan.i((float) config.getDouble("minDist"));
            if (config.hasKey("minPointers")) pan.a(config.getInt("minPointers"));
            if (config.hasKey("maxPointers")) pan.b(config.getInt("maxPointers"));
            if (config.hasKey("avgTouches")) pan.c(config.getBoolean("avgTouches"));
            if (config.hasKey("minVelocity")) pan.j((float) config.getDouble("minVelocity"));
            if (config.hasKey("minVelocityX")) pan.k((float) config.getDouble("minVelocityX"));
            if (config.hasKey("minVelocityY")) pan.l((float) config.getDouble("minVelocityY"));
            handler = pan;
        } else if ("TapGestureHandler".equals(handlerName)) {
            n tap = new n();
            if (config.hasKey("numberOfTaps")) tap.a(config.getInt("numberOfTaps"));
            if (config.hasKey("maxDelayMs")) tap.a((long) config.getDouble("maxDelayMs"));
            if (config.hasKey("maxDurationMs")) tap.b((long) config.getDouble("maxDurationMs"));
            if (config.hasKey("maxDeltaX")) tap.a((float) config.getDouble("maxDeltaX"));
            if (config.hasKey("maxDeltaY")) tap.b((float) config.getDouble("maxDeltaY"));
            if (config.hasKey("maxDist")) tap.c((float) config.getDouble("maxDist"));
            if (config.hasKey("minPointers")) tap.b(config.getInt("minPointers"));
            handler = tap;
        } else {
            throw new IllegalArgumentException("Unsupported handler " + handlerName);
        }
        handler.setOnStateChangeListener(new GestureHandler.OnStateChangeListener() {
            public void onStateChange(GestureHandler h, int newState, int oldState) {
                WritableNativeMap event = new WritableNativeMap();
                event.putInt("handlerTag", handlerTag);
                event.putInt("state", newState);
                event.putInt("oldState", oldState);
                getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("onGestureHandlerStateChange", event);
            }
        });
        handlers.put(handlerTag, handler);
    }

    @ReactMethod
    public void attachGestureHandler(int handlerTag, int viewTag) {
        final GestureHandler handler = handlers.get(handlerTag);
        View view = getReactApplicationContext().getNativeModule(UIManagerModule.class)
                .getUIImplementation().getUIViewOperationQueue().getNativeViewHierarchyManager().resolveView(viewTag);
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                handler.handle(v, event);
                return true;
            }
        });
    }

    @ReactMethod
    public void dropGestureHandler(int handlerTag) {
        handlers.remove(handlerTag);
    }
}
