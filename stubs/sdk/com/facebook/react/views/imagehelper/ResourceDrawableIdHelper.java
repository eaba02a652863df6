// Stand-in for the CRN fork of React Native (com.facebook.react): the fork lets the host hand in a
// source for local images; no JS asks for images here, so the handler is not kept.
package com.facebook.react.views.imagehelper;

public class ResourceDrawableIdHelper {

    public static void setCRNLocalSourceHandler(Object handler) {
    }
}
