package com.baidu.navisdk.adapter;

/**
 * Stand-in for the Baidu Navi SDK's BNRoutePlanNode: a navigation end with its name. Its description
 * and coordinate type are not kept, since nothing reads them.
 */
public class BNRoutePlanNode {
    private double latitude, longitude;
    private String name;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public static class Builder {
        private final BNRoutePlanNode node = new BNRoutePlanNode();

        public Builder latitude(double latitude) {
            node.latitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            node.longitude = longitude;
            return this;
        }

        public Builder name(String name) {
            node.name = name;
            return this;
        }

        public Builder description(String description) {
            return this;
        }

        public Builder coordinateType(int coordinateType) {
            return this;
        }

        public BNRoutePlanNode build() {
            return node;
        }
    }
}
