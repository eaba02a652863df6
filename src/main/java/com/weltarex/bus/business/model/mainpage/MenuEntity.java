/*
 * Holds the main-page dashboard response: the BusinessResponse payload is one InnerMenu with a
 * sales total and a set of order, ticket, schedule, stock and invoice counts. All members are
 * plain fields with getters and setters and no logic, so any field the source leaves unset reads
 * as 0 or 0.0f.
 */
package com.weltarex.bus.business.model.mainpage;

import com.weltarex.bus.business.framework.model.BusinessResponse;

import java.io.Serializable;

public class MenuEntity extends BusinessResponse<MenuEntity.InnerMenu> implements BaseEntity {

    /**
     * Declared as a non-static inner class, so every InnerMenu must be created through an
     * enclosing MenuEntity instance and keeps a hidden reference to it.
     */
    public class InnerMenu implements Serializable {
        /**
         * Held as a float, so amounts are stored at single precision and may be rounded.
         */
        private float saleAmount;   // 销售额
        private int orderCount;
        private int ticketCount;

        private int newOrderCount;  // 新订单
        private int drawTicketCount;    // 待出票
        private int refundTicketCount;  // 已退票


        private int waitBusCount;
        /**
         * Stores whatever count it is given; nothing in this class computes or checks it.
         */
        private int threeDayRemind;
        private int stockCount;
        private int scheduleCount;
        /**
         * Despite its name this holds a single int, not a list.
         */
        private int travelList;

        /**
         * Like the other counts, a primitive that defaults to 0 when never set.
         */
        private int invoiceCount;

        public float getSaleAmount() {
            return saleAmount;
        }

        public void setSaleAmount(float saleAmount) {
            this.saleAmount = saleAmount;
        }

        public int getOrderCount() {
            return orderCount;
        }

        public void setOrderCount(int orderCount) {
            this.orderCount = orderCount;
        }

        public int getTicketCount() {
            return ticketCount;
        }

        public void setTicketCount(int ticketCount) {
            this.ticketCount = ticketCount;
        }

        public int getNewOrderCount() {
            return newOrderCount;
        }

        public void setNewOrderCount(int newOrderCount) {
            this.newOrderCount = newOrderCount;
        }

        public int getDrawTicketCount() {
            return drawTicketCount;
        }

        public void setDrawTicketCount(int drawTicketCount) {
            this.drawTicketCount = drawTicketCount;
        }

        public int getRefundTicketCount() {
            return refundTicketCount;
        }

        public void setRefundTicketCount(int refundTicketCount) {
            this.refundTicketCount = refundTicketCount;
        }

        public int getWaitBusCount() {
            return waitBusCount;
        }

        public void setWaitBusCount(int waitBusCount) {
            this.waitBusCount = waitBusCount;
        }

        public int getThreeDayRemind() {
            return threeDayRemind;
        }

        public void setThreeDayRemind(int threeDayRemind) {
            this.threeDayRemind = threeDayRemind;
        }

        public int getStockCount() {
            return stockCount;
        }

        public void setStockCount(int stockCount) {
            this.stockCount = stockCount;
        }

        public int getScheduleCount() {
            return scheduleCount;
        }

        public void setScheduleCount(int scheduleCount) {
            this.scheduleCount = scheduleCount;
        }

        public int getTravelList() {
            return travelList;
        }

        public void setTravelList(int travelList) {
            this.travelList = travelList;
        }

        public int getInvoiceCount() {
            return invoiceCount;
        }

        public void setInvoiceCount(int invoiceCount) {
            this.invoiceCount = invoiceCount;
        }
    }

}
