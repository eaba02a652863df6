package ctrip.android.location;

import ctrip.geo.convert.GeoType;

/**
 * A located point: latitude, longitude, accuracy in metres, the provider that gave it and its datum
 * (GCJ02, as the Baidu client delivers it, unless set otherwise).
 */
public class CTCoordinate2D implements Cloneable {
    public double latitude;
    public double longitude;
    public double accuracy;
    public String provider;
    public GeoType coordinateType = GeoType.GCJ02;

    public CTCoordinate2D(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    @Override
    public CTCoordinate2D clone() {
        try {
            return (CTCoordinate2D) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "latitude:" + latitude + " longitude:" + longitude + " accuracy:" + accuracy
                + " provider:" + provider + " type:" + coordinateType;
    }
}
