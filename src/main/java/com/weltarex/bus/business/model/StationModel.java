package com.weltarex.bus.business.model;

import java.util.List;

/**
 * A station of the passenger list with the orders that board or alight there.
 */
public class StationModel {

    private String stationName;
    private String fromStationName;
    private int stationPassageCount;
    private List<OrderModel> orderList;

    public String getStationName() {
        return stationName;
    }

    public String getFromStationName() {
        return fromStationName;
    }

    public int getStationPassageCount() {
        return stationPassageCount;
    }

    public List<OrderModel> getOrderList() {
        return orderList;
    }
}
