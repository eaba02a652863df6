package ctrip.android.reactnative.views.picker;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/** The native module JS knows as PickerView; the tree shows none of its methods. */
public class PickerViewModule extends ReactContextBaseJavaModule {
    public PickerViewModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "PickerView";
    }
}
