// Stand-in for React Native (com.facebook.react): makes one kind of native view and sets its JS props
// through the manager's @ReactProp setters.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public Map getExportedCustomDirectEventTypeConstants() {
        return null;
    }

    /**
     * Only builds the view; React Native's createView also calls addEventEmitters on the new view,
     * which this stub does not.
     */
    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    public void updateProperties(T view, ReadableMap props) {
        ReadableMapKeySetIterator keys = props.keySetIterator();
        while (keys.hasNextKey()) {
            String key = keys.nextKey();
            for (Method method : getClass().getMethods()) {
                ReactProp prop = method.getAnnotation(ReactProp.class);
                if (prop != null && prop.name().equals(key)) {
                    try {
                        method.invoke(this, view, value(props, key, method.getParameterTypes()[1]));
                    } catch (Exception e) {
                        throw new RuntimeException("Error setting prop " + key, e);
                    }
                }
            }
        }
    }

    private static Object value(ReadableMap props, String key, Class<?> type) {
        if (props.isNull(key)) {
            // A null prop gives false or 0 here whatever the setter wants, since this ReactProp
            // has only a name; React Native takes the annotation's defaultBoolean, defaultInt,
            // defaultFloat or defaultDouble instead.
            return type == boolean.class ? Boolean.FALSE : type.isPrimitive() ? 0 : null;
        }
        if (type == int.class || type == Integer.class) return props.getInt(key);
        if (type == double.class || type == Double.class) return props.getDouble(key);
        if (type == float.class || type == Float.class) return (float) props.getDouble(key);
        if (type == boolean.class || type == Boolean.class) return props.getBoolean(key);
        if (type == ReadableMap.class) return props.getMap(key);
        if (type == ReadableArray.class) return props.getArray(key);
        return props.getString(key);
    }
}
