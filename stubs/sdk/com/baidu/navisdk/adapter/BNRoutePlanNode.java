package com.baidu.navisdk.adapter;

/** Stand-in for the Baidu Navi SDK's BNRoutePlanNode: a navigation end with its name and coordinate type. */
public class BNRoutePlanNode {
    private double latitude, longitude;
    private String name, description;
    private int coordinateType;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public int getCoordinateType() {
        return coordinateType;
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
            node.description = description;
            return this;
        }

        public Builder coordinateType(int coordinateType) {
            node.coordinateType = coordinateType;
            return this;
        }

        public BNRoutePlanNode build() {
            return node;
        }
    }
}
