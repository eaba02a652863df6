/*
 * Keeps the normal and selected marker icons in static fields, so every caller shares one
 * BitmapDescriptor pair; the getters return null until the setters run. destroy recycles both
 * icons and clears the fields, so new icons must be set before they are used again.
 */
package ctrip.android.map;

import com.baidu.mapapi.map.BitmapDescriptor;

public class HotelSmallIconMarkerHolder {
    private static BitmapDescriptor iconBitmapNormal;
    private static BitmapDescriptor iconBitmapSelected;

    public static BitmapDescriptor getIconBitmapNormal() {
        return iconBitmapNormal;
    }

    public static BitmapDescriptor getIconBitmapSelected() {
        return iconBitmapSelected;
    }

    public static void setIconBitmapNormal(BitmapDescriptor iconBitmapNormal) {
        HotelSmallIconMarkerHolder.iconBitmapNormal = iconBitmapNormal;
    }

    public static void setIconBitmapSelected(BitmapDescriptor iconBitmapSelected) {
        HotelSmallIconMarkerHolder.iconBitmapSelected = iconBitmapSelected;
    }

    public static void destroy(){
        if(iconBitmapNormal!=null){
            iconBitmapNormal.recycle();
            iconBitmapNormal = null;
        }
        if(iconBitmapSelected!=null){
            iconBitmapSelected.recycle();
            iconBitmapSelected = null;
        }
    }
}
