package ctrip.geo.convert;

/**
 * Coordinate datums used by the maps: BD09 (Baidu), GCJ02 (China's survey datum) and WGS84 (GPS).
 * The declaration order is stored in parcels by ordinal, so it must not change.
 */
public enum GeoType {
    BD09("BD09"),
    GCJ02("GCJ02"),
    WGS84("WGS84"),
    UNKNOWN("UNKNOWN");

    private final String name;

    GeoType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
