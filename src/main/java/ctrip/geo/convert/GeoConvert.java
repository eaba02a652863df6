/*
 * Converts coordinates among three datums by routing every pair through GCJ02: a WGS84 or BD09
 * point is first mapped to GCJ02, then from GCJ02 to the target. The WGS84 to GCJ02 step adds an
 * offset built from polynomial and sine terms, and only inside the mainland box of GeoUtil. Its
 * inverse is found by fixed-point iteration. BD09 differs from GCJ02 by a small polar perturbation
 * plus a shift.
 */
package ctrip.geo.convert;

/**
 * Converts a point between the WGS84, GCJ02 and BD09 datums. GCJ02 offsets apply to mainland points
 * only; WGS84 and GCJ02 are the same outside it.
 */
public class GeoConvert {

    /**
     * A and EE enter the formulas below as an ellipsoid's equatorial radius and squared
     * eccentricity; the raw offsets are divided by the meridian and parallel radii these give.
     */
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * Returns the point in the target datum, or a result without a point when either datum is
     * missing or unknown.
     */
    public static ConvertResult convertByGeoPoint(double latitude, double longitude, GeoType from, GeoType to) {
        // A null or UNKNOWN datum on either side gives a result whose geoPoint is null, which is
        // the failure case callers must check.
        if (from == null || to == null || from == GeoType.UNKNOWN || to == GeoType.UNKNOWN) {
            return new ConvertResult(null);
        }
        double[] point = {latitude, longitude};
        // When both datums are the same, the input comes back unchanged, but still as a new point
        // tagged with the target type.
        if (from != to) {
            // Every path goes through GCJ02.
            if (from == GeoType.WGS84) {
                // From GCJ02, neither branch matches, so the point is used as it stands.
                point = wgs84ToGcj02(point[0], point[1]);
            } else if (from == GeoType.BD09) {
                point = bd09ToGcj02(point[0], point[1]);
            }
            // To GCJ02, neither branch matches, so the intermediate point is the answer; for
            // example, BD09 to GCJ02 runs only bd09ToGcj02.
            if (to == GeoType.WGS84) {
                point = gcj02ToWgs84(point[0], point[1]);
            } else if (to == GeoType.BD09) {
                point = gcj02ToBd09(point[0], point[1]);
            }
        }
        return new ConvertResult(new ConvertResult.GeoPoint(point[0], point[1], to));
    }

    private static double[] wgs84ToGcj02(double lat, double lng) {
        // Points outside the box pass through unchanged, which also makes gcj02ToWgs84 an identity
        // there.
        if (GeoUtil.getAreaType(lat, lng) != AreaType.MAINLAND) {
            return new double[]{lat, lng};
        }
        // The transforms take offsets from the reference point 105 degrees east, 35 degrees north,
        // and return raw values that the next lines turn into degrees.
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Dividing by the meridian radius of curvature (and below, by the parallel's radius)
        // converts the offsets, treated as metres, into degrees of latitude and longitude.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lng + dLng};
    }

    /** Inverts {@link #wgs84ToGcj02} by iteration, to well under a metre. */
    private static double[] gcj02ToWgs84(double lat, double lng) {
        double wLat = lat;
        double wLng = lng;
        // Each pass maps the current guess forward and subtracts the overshoot; starting from the
        // GCJ02 point works because the offset is small and varies slowly. Ten passes cap the work
        // if the 1e-9 degree tolerance is never met.
        for (int i = 0; i < 10; i++) {
            double[] g = wgs84ToGcj02(wLat, wLng);
            double dLat = g[0] - lat;
            double dLng = g[1] - lng;
            wLat -= dLat;
            wLng -= dLng;
            // The test comes after the update, so the last correction is still applied before the
            // loop stops.
            if (Math.abs(dLat) < 1e-9 && Math.abs(dLng) < 1e-9) {
                break;
            }
        }
        return new double[]{wLat, wLng};
    }

    private static double[] gcj02ToBd09(double lat, double lng) {
        // Adds a tiny radius and angle perturbation in polar form, then shifts the point by 0.006
        // in latitude and 0.0065 in longitude.
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    private static double[] bd09ToGcj02(double lat, double lng) {
        // Undoes gcj02ToBd09 by removing the shift first and then subtracting the perturbations,
        // evaluated at the shifted point, so a round trip is only approximate.
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
