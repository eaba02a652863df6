// Stand-in for React Native (com.facebook.react): the JS module that runs and unmounts components.
package com.facebook.react.modules.appregistry;

import com.facebook.react.bridge.WritableMap;

public interface AppRegistry {
    void runApplication(String appKey, WritableMap appParameters);

    void unmountApplicationComponentAtRootTag(int rootNodeTag);
}
