package ctrip.android.reactnative.packages;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/** The native module JS knows as CRNSOTPClient; the tree shows none of its methods. */
public class CRNSOTPClient extends ReactContextBaseJavaModule {
    public CRNSOTPClient(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "CRNSOTPClient";
    }
}
