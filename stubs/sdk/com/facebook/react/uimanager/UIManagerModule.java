// Stand-in for React Native (com.facebook.react): the native module through which JS makes, nests and
// updates native views, and through which views send events to JS.
package com.facebook.react.uimanager;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike React Native's UIManagerModule, getConstants is not overridden, so JS gets no view
 * manager constants, and views are made and nested without any layout pass.
 */
public class UIManagerModule extends ReactContextBaseJavaModule {
    private final Map<String, ViewManager> viewManagers = new HashMap<>();
    private final UIImplementation uiImplementation = new UIImplementation();
    private final EventDispatcher eventDispatcher;

    public UIManagerModule(ReactApplicationContext reactContext, List<ViewManager> managers) {
        super(reactContext);
        for (ViewManager manager : managers) {
            viewManagers.put(manager.getName(), manager);
        }
        eventDispatcher = new EventDispatcher(reactContext);
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    public UIImplementation getUIImplementation() {
        return uiImplementation;
    }

    public EventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    @SuppressWarnings("unchecked")
    @ReactMethod
    public void createView(int tag, String className, int rootViewTag, ReadableMap props) {
        // Creates the view and records it at once on the calling thread; React Native's createView
        // goes through UIImplementation and queues the native work for the UI thread.
        ViewManager manager = viewManagers.get(className);
        Activity activity = getCurrentActivity();
        View view = manager.createView(new ThemedReactContext(getReactApplicationContext(),
                activity != null ? activity : getReactApplicationContext()));
        view.setId(tag);
        if (props != null) {
            manager.updateProperties(view, props);
        }
        uiImplementation.getUIViewOperationQueue().getNativeViewHierarchyManager().views.put(tag, view);
        uiImplementation.shadowNodes.put(tag, new ReactShadowNode(tag));
    }

    @SuppressWarnings("unchecked")
    @ReactMethod
    public void updateView(int tag, String className, ReadableMap props) {
        viewManagers.get(className).updateProperties(
                uiImplementation.getUIViewOperationQueue().getNativeViewHierarchyManager().resolveView(tag), props);
    }

    /** Nests the views of childrenTags in the view of viewTag, in their order. */
    @ReactMethod
    public void setChildren(int viewTag, ReadableArray childrenTags) {
        NativeViewHierarchyManager views = uiImplementation.getUIViewOperationQueue().getNativeViewHierarchyManager();
        for (int i = 0; i < childrenTags.size(); i++) {
            int childTag = childrenTags.getInt(i);
            uiImplementation.shadowNodes.get(childTag).parent = uiImplementation.shadowNodes.get(viewTag);
            View child = views.resolveView(childTag);
            if (child != null && views.resolveView(viewTag) instanceof ViewGroup) {
                ((ViewGroup) views.resolveView(viewTag)).addView(child);
            }
        }
    }

    public void addUIBlock(final UIBlock block) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            public void run() {
                block.execute(uiImplementation.getUIViewOperationQueue().getNativeViewHierarchyManager());
            }
        });
    }
}
