package ctrip.geo.convert;

/**
 * The result of a datum conversion: the converted point, or a null point when it failed.
 */
public class ConvertResult {

    public GeoPoint geoPoint;

    public ConvertResult(GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
    }

    /** A point in a given datum. */
    public static class GeoPoint {
        public double latitude;
        public double longitude;
        public GeoType geoType;

        public GeoPoint(double latitude, double longitude, GeoType geoType) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.geoType = geoType;
        }
    }
}
