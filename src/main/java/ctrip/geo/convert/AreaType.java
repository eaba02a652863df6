package ctrip.geo.convert;

/**
 * Where a point lies: inside mainland China, where the GCJ02 offset applies, or outside it.
 */
public enum AreaType {
    MAINLAND,
    OVERSEA
}
