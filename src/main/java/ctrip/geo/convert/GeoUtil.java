package ctrip.geo.convert;

/**
 * Tells whether a point lies in mainland China, by the box that the GCJ02 datum covers.
 */
public class GeoUtil {

    public static AreaType getAreaType(double latitude, double longitude) {
        if (longitude < 72.004 || longitude > 137.8347 || latitude < 0.8293 || latitude > 55.8271) {
            return AreaType.OVERSEA;
        }
        return AreaType.MAINLAND;
    }
}
