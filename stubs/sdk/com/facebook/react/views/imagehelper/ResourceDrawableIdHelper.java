// Stand-in for the CRN fork of React Native (com.facebook.react): finds drawables for image sources;
// the fork lets the host hand in a source for local images.
package com.facebook.react.views.imagehelper;

public class ResourceDrawableIdHelper {
    private static Object crnLocalSourceHandler;

    public static void setCRNLocalSourceHandler(Object handler) {
        crnLocalSourceHandler = handler;
    }
}
