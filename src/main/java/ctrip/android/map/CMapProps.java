/*
 * Holds serializable settings for creating a map: the initial centre and zoom, the zoom range, a
 * business type, a language region and a list of keys. The initial-value setters return this so
 * they can be chained, and getMapLatLng falls back to the initial latitude and longitude when no
 * explicit centre was set.
 */
package ctrip.android.map;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class CMapProps implements Serializable {
    private CtripMapLatLng mapLatLng;
    /**
     * Default initial centre, used only while mapLatLng is unset.
     */
    private double mInitalLat = 31.2396919642;
    private double mInitalLng = 121.4997553825;
    /**
     * Zoom defaults; nothing here checks that the initial level lies between the minimum and the
     * maximum.
     */
    private double mInitalZoomLevel = 18;
    private int mMaxZoomLevel = 20;
    private int mMinZoomLevel = 3;
    private ArrayList<String> mGoogleKeys;
    public int temType;

    private String mBizType;
    /**
     * Language and region default to "zh_CN".
     */
    private String mLanguageReg = "zh_CN";


    /**
     * Builds a new object from the initial latitude and longitude on each call without storing it,
     * so later setInitalLat or setInitalLng calls still take effect.
     */
    public CtripMapLatLng getMapLatLng() {
        if (mapLatLng == null) {
            CtripMapLatLng myLatLng = new CtripMapLatLng();
            myLatLng.setLatLng(mInitalLat, mInitalLng);
            return myLatLng;
        }
        return mapLatLng;
    }

    public void setMapLatLng(CtripMapLatLng mapLatLng) {
        this.mapLatLng = mapLatLng;
    }

    public String getBizType() {
        return mBizType;
    }

    public void setBizType(String mBizType) {
        this.mBizType = mBizType;
    }

    public String getLanguageReg() {
        return mLanguageReg;
    }

    public void setLanguageReg(String mLanguageReg) {
        this.mLanguageReg = mLanguageReg;
    }

    public ArrayList<String> getGoogleKeys() {
        return mGoogleKeys;
    }

    public void setGoogleKeys(ArrayList<String> mGoogleKeys) {
        this.mGoogleKeys = mGoogleKeys;
    }

    public CMapProps setInitalLat(double initalLat) {
        mInitalLat = initalLat;
        return this;
    }

    public CMapProps setInitalLng(double initalLng) {
        mInitalLng = initalLng;
        return this;
    }

    public double getInitalZoomLevel() {
        return mInitalZoomLevel;
    }

    public CMapProps setInitalZoomLevel(double initalZoomLevel) {
        mInitalZoomLevel = initalZoomLevel;
        return this;
    }

    public int getMaxZoomLevel() {
        return mMaxZoomLevel;
    }

    public CMapProps setMaxZoomLevel(int maxZoomLevel) {
        mMaxZoomLevel = maxZoomLevel;
        return this;
    }

    public int getMinZoomLevel() {
        return mMinZoomLevel;
    }

    public CMapProps setMinZoomLevel(int minZoomLevel) {
        mMinZoomLevel = minZoomLevel;
        return this;
    }

    /**
     * Returns a new modifiable list on each call, so a caller may change it without affecting
     * other callers.
     */
    public static ArrayList<String> getLocalKeys() {
        String[] localKeys = {"YOUR_GOOGLE_MAPS_API_KEY_1"
                , "YOUR_GOOGLE_MAPS_API_KEY_2"
                , "YOUR_GOOGLE_MAPS_API_KEY_3"
                , "YOUR_GOOGLE_MAPS_API_KEY_4"
                , "YOUR_GOOGLE_MAPS_API_KEY_5"
                , "YOUR_GOOGLE_MAPS_API_KEY_6"
                , "YOUR_GOOGLE_MAPS_API_KEY_7"
                , "YOUR_GOOGLE_MAPS_API_KEY_8"
                , "YOUR_GOOGLE_MAPS_API_KEY_9"
                , "YOUR_GOOGLE_MAPS_API_KEY_10"
        };

        return new ArrayList<String>(Arrays.asList(localKeys));
    }
}
