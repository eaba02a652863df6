// Stand-in for React Native's bridge (com.facebook.react): a Java module that JS reaches by name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    void onCatalystInstanceDestroy();
}
