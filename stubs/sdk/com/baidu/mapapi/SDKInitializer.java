package com.baidu.mapapi;

import android.content.Context;

/** Stand-in for the Baidu Map SDK's SDKInitializer: keeps the application context; its map takes coordinates as they are given, whatever the type set. */
public class SDKInitializer {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static void setCoordType(CoordType type) {
    }
}
