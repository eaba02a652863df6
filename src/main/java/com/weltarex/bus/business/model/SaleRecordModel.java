/*
 * Wraps a day's sales in the BusinessResponse envelope, whose data is the list of sale rows itself
 * with no Data wrapper around it. Each row is read-only: pay status text, when it was ordered and
 * departs, the stations, the amount paid and the contact.
 */
package com.weltarex.bus.business.model;

import com.weltarex.bus.business.framework.model.BusinessResponse;

import java.util.List;

/**
 * The /orderList answer: the sales of a day.
 */
public class SaleRecordModel extends BusinessResponse<List<SaleRecordModel.SaleOrderListItem>> {

    public static class SaleOrderListItem {
        /**
         * The status comes as display text only; no code is kept beside it.
         */
        private String payStatusDesc;
        /**
         * Date and time fields stay as the text the answer carries; nothing here parses them.
         */
        private String orderTime;
        private String sendDate;
        private String sendTime;
        private String fromStation;
        private String toStation;
        /**
         * A double, so sums of many fees can pick up rounding in the last places.
         */
        private double realPaymentFee;
        private String contactName;

        public String getPayStatusDesc() {
            return payStatusDesc;
        }

        public String getOrderTime() {
            return orderTime;
        }

        public String getSendDate() {
            return sendDate;
        }

        public String getSendTime() {
            return sendTime;
        }

        public String getFromStation() {
            return fromStation;
        }

        public String getToStation() {
            return toStation;
        }

        public double getRealPaymentFee() {
            return realPaymentFee;
        }

        public String getContactName() {
            return contactName;
        }
    }
}
