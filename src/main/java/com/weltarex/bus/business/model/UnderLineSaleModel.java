/*
 * Wraps one schedule's on-board sale in the BusinessResponse envelope: seat figures, the
 * departure, and the fares to each station. Each fare row carries its own pay code image as a
 * string.
 */
package com.weltarex.bus.business.model;

import com.weltarex.bus.business.framework.model.BusinessResponse;

import java.util.List;

/**
 * The /underSaleSchedule answer: seats of a schedule and the fares sold on board, each with its
 * pay code as a Base64 image.
 */
public class UnderLineSaleModel extends BusinessResponse<UnderLineSaleModel.Data> {

    public static class Data {
        /**
         * Stored as given beside seatCount; nothing here relates the two.
         */
        private int liveCount;
        private int seatCount;
        private String sendDate;
        private String sendTime;
        /**
         * One entry per fare.
         */
        private List<StationItemModel> stationProperties;

        public int getLiveCount() {
            return liveCount;
        }

        public int getSeatCount() {
            return seatCount;
        }

        public String getSendDate() {
            return sendDate;
        }

        public String getSendTime() {
            return sendTime;
        }

        public List<StationItemModel> getStationProperties() {
            return stationProperties;
        }
    }

    /**
     * One fare: from one station id to another, with the destination's name and price.
     */
    public static class StationItemModel {
        private int fromStationId;
        private int toStationId;
        private String toStationName;
        /**
         * A double, so a price shown as text may need formatting to two places.
         */
        private double sellPrice;
        /**
         * A Base64 string that must be decoded to bytes before it can be shown as an image.
         */
        private String qrCode;

        public int getFromStationId() {
            return fromStationId;
        }

        public int getToStationId() {
            return toStationId;
        }

        public String getToStationName() {
            return toStationName;
        }

        public double getSellPrice() {
            return sellPrice;
        }

        public String getQrCode() {
            return qrCode;
        }
    }
}
