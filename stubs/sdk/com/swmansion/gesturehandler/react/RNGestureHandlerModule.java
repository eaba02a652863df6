// Stand-in for react-native-gesture-handler's module (com.swmansion.gesturehandler.react): JS makes a
// PanGestureHandler or TapGestureHandler from its config, attaches it to a view by tag, and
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
import com.swmansion.gesturehandler.PanGestureHandler;
import com.swmansion.gesturehandler.TapGestureHandler;

/**
 * Keeps each created handler in a map by its JS tag; only pan and tap handlers are built here,
 * where the library also builds pinch, rotation, fling, long-press and native ones.
 */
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
        // Only handler-specific keys are read; the library also applies common ones such as
        // shouldCancelWhenOutside, enabled and hitSlop.
        if ("PanGestureHandler".equals(handlerName)) {
            PanGestureHandler pan = new PanGestureHandler(getReactApplicationContext());
            if (config.hasKey("activeOffsetXStart")) pan.setActiveOffsetXStart((float) config.getDouble("activeOffsetXStart"));
            if (config.hasKey("activeOffsetXEnd")) pan.setActiveOffsetXEnd((float) config.getDouble("activeOffsetXEnd"));
            if (config.hasKey("failOffsetXStart")) pan.setFailOffsetXStart((float) config.getDouble("failOffsetXStart"));
            if (config.hasKey("failOffsetXEnd")) pan.setFailOffsetXEnd((float) config.getDouble("failOffsetXEnd"));
            if (config.hasKey("activeOffsetYStart")) pan.setActiveOffsetYStart((float) config.getDouble("activeOffsetYStart"));
            if (config.hasKey("activeOffsetYEnd")) pan.setActiveOffsetYEnd((float) config.getDouble("activeOffsetYEnd"));
            if (config.hasKey("failOffsetYStart")) pan.setFailOffsetYStart((float) config.getDouble("failOffsetYStart"));
            if (config.hasKey("failOffsetYEnd")) pan.setFailOffsetYEnd((float) config.getDouble("failOffsetYEnd"));
            if (config.hasKey("minDist")) pan.setMinDist((float) config.getDouble("minDist"));
            if (config.hasKey("minPointers")) pan.setMinPointers(config.getInt("minPointers"));
            if (config.hasKey("maxPointers")) pan.setMaxPointers(config.getInt("maxPointers"));
            if (config.hasKey("avgTouches")) pan.setAverageTouches(config.getBoolean("avgTouches"));
            if (config.hasKey("minVelocity")) pan.setMinVelocity((float) config.getDouble("minVelocity"));
            if (config.hasKey("minVelocityX")) pan.setMinVelocityX((float) config.getDouble("minVelocityX"));
            if (config.hasKey("minVelocityY")) pan.setMinVelocityY((float) config.getDouble("minVelocityY"));
            handler = pan;
        } else if ("TapGestureHandler".equals(handlerName)) {
            TapGestureHandler tap = new TapGestureHandler();
            if (config.hasKey("numberOfTaps")) tap.setNumberOfTaps(config.getInt("numberOfTaps"));
            if (config.hasKey("maxDelayMs")) tap.setMaxDelayMs((long) config.getDouble("maxDelayMs"));
            if (config.hasKey("maxDurationMs")) tap.setMaxDurationMs((long) config.getDouble("maxDurationMs"));
            if (config.hasKey("maxDeltaX")) tap.setMaxDx((float) config.getDouble("maxDeltaX"));
            if (config.hasKey("maxDeltaY")) tap.setMaxDy((float) config.getDouble("maxDeltaY"));
            if (config.hasKey("maxDist")) tap.setMaxDist((float) config.getDouble("maxDist"));
            if (config.hasKey("minPointers")) tap.setMinNumberOfPointers(config.getInt("minPointers"));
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
        // Touches reach the handler through a plain touch listener that replaces any the view had,
        // with no root-view orchestrator; an unknown handler tag is not checked here, where the
        // library throws.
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
