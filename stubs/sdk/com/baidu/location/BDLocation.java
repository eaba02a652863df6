package com.baidu.location;

/** Stand-in for the Baidu Location SDK's BDLocation: one fix, in the coordinate type the client asked for. */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    double latitude, longitude;
    float radius;
    int locType;
    String coorType;
    String locationID;
    String locationDescribe;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public int getLocType() {
        return locType;
    }

    public String getCoorType() {
        return coorType;
    }

    public String getLocationID() {
        return locationID;
    }

    /**
     * Always null with this stub's client, which never sets it, while the SDK fills it when
     * descriptions are asked for.
     */
    public String getLocationDescribe() {
        return locationDescribe;
    }
}
