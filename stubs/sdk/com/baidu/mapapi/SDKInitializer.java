package com.baidu.mapapi;

import android.content.Context;

/** Stand-in for the Baidu Map SDK's SDKInitializer: keeps the application context and the coordinate type of the map. */
public class SDKInitializer {
    private static Context sContext;
    private static CoordType sCoordType = CoordType.BD09LL;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static void setCoordType(CoordType type) {
        sCoordType = type;
    }

    public static CoordType getCoordType() {
        return sCoordType;
    }
}
