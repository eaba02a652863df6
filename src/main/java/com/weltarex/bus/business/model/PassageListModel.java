/*
 * Wraps the passengers of one schedule in the BusinessResponse envelope: two totals and the
 * stations, each station holding its orders and those their tickets.
 */
package com.weltarex.bus.business.model;

import com.weltarex.bus.business.framework.model.BusinessResponse;

import java.util.List;

/**
 * The /passengerList and /passagerListUpDown answer: the passengers of a schedule by station.
 */
public class PassageListModel extends BusinessResponse<PassageListModel.Data> {

    public static class Data {
        /**
         * Both totals are stored values; nothing in this class sums them from stationList.
         */
        private int passengerCount;
        private int checkedCount;
        private List<StationModel> stationList;

        public int getPassengerCount() {
            return passengerCount;
        }

        public int getCheckedCount() {
            return checkedCount;
        }

        /**
         * May be null when the answer carries no list, since nothing here sets a default.
         */
        public List<StationModel> getStationList() {
            return stationList;
        }
    }
}
