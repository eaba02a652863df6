/*
 * Holds the settings for a Google map: business type, language region, API key list, starting
 * centre and zoom, and zoom bounds. The coordinate and zoom setters return this so they can be
 * chained, while the other setters return void. getLocalKeys builds its key list on its own and
 * never reads or writes an instance.
 */
package ctrip.android.map.google;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Google地图属性
 */
public class CGoogleMapProps implements Serializable {
    private String mBizType;
    private String mLanguageReg;
    /**
     * Stays null until setGoogleKeys is called, because neither the constructor nor the static
     * getLocalKeys assigns it.
     */
    private ArrayList<String> mGoogleKeys;
    /**
     * These are the starting centre and zoom used unless a caller overrides them through the
     * chainable setters.
     */
    private double mInitalLat = 31.2396919642;
    private double mInitalLng = 121.4997553825;
    private double mInitalZoomLevel = 18.0;
    /**
     * The setters take any int and do not check that min stays below max or that the starting zoom
     * lies between them.
     */
    private int mMaxZoomLevel = 20;
    private int mMinZoomLevel = 3;

    /**
     * Only the language region gets a default here; the business type and key list stay null.
     */
    public CGoogleMapProps() {
        mLanguageReg = "zh_CN";// 默认是中文
    }

    public String getBizType() {
        return mBizType;
    }

    public void setBizType(String bizType) {
        mBizType = bizType;
    }

    public String getLanguageReg() {
        return mLanguageReg;
    }

    public void setLanguageReg(String languageReg) {
        mLanguageReg = languageReg;
    }

    public ArrayList<String> getGoogleKeys() {
        return mGoogleKeys;
    }

    public void setGoogleKeys(ArrayList<String> googleKeys) {
        this.mGoogleKeys = googleKeys;
    }


    public double getInitalLat() {
        return mInitalLat;
    }

    public CGoogleMapProps setInitalLat(double initalLat) {
        this.mInitalLat = initalLat;
        return this;
    }

    public double getInitalLng() {
        return mInitalLng;
    }

    public CGoogleMapProps setInitalLng(double initalLng) {
        this.mInitalLng = initalLng;
        return this;
    }

    public double getInitalZoomLevel() {
        return mInitalZoomLevel;
    }

    public CGoogleMapProps setInitalZoomLevel(double initalZoomLevel) {
        this.mInitalZoomLevel = initalZoomLevel;
        return this;
    }

    public int getMaxZoomLevel() {
        return mMaxZoomLevel;
    }

    public CGoogleMapProps setMaxZoomLevel(int maxZoomLevel) {
        this.mMaxZoomLevel = maxZoomLevel;
        return this;
    }

    public int getMinZoomLevel() {
        return mMinZoomLevel;
    }

    public CGoogleMapProps setMinZoomLevel(int minZoomLevel) {
        this.mMinZoomLevel = minZoomLevel;
        return this;
    }

    /**
     * Each call returns a new list that callers may add to or remove from. Arrays.asList alone
     * gives a fixed-size view, so it is copied into an ArrayList.
     */
    public static ArrayList<String> getLocalKeys() {
        String[] keys = new String[]{
                "YOUR_GOOGLE_API_KEY_1",
                "YOUR_GOOGLE_API_KEY_2",
                "YOUR_GOOGLE_API_KEY_3",
                "YOUR_GOOGLE_API_KEY_4",
                "YOUR_GOOGLE_API_KEY_5",
                "YOUR_GOOGLE_API_KEY_6",
                "YOUR_GOOGLE_API_KEY_7",
                "YOUR_GOOGLE_API_KEY_8",
                "YOUR_GOOGLE_API_KEY_9",
                "YOUR_GOOGLE_API_KEY_10"
        };
        List<String> keysList = Arrays.asList(keys);
        return new ArrayList<>(keysList);
    }
}
