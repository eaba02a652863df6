/*
 * Response wrapper for a list of lines: the payload is a List of LineModelSub rows, and a separate
 * count sits on the wrapper itself. Both the wrapper and the rows are plain data with getters and
 * setters and no logic.
 */
package com.weltarex.bus.business.model.manager;

import com.weltarex.bus.business.framework.model.BusinessResponse;

import java.util.List;

public class LineModel extends BusinessResponse<List<LineModel.LineModelSub>> {


    /**
     * Public as well as exposed through accessors; nothing here ties it to the payload list's
     * size, so it can differ from that list's length.
     */
    public int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * One line row; static nested so rows can be built without a LineModel instance.
     */
    public static class LineModelSub {
        private int id;
        private String lineTypeDesc;
        private String lineNumber;
        private String lineName;
        /**
         * The audit status is carried as display text, not as a code.
         */
        private String ctripAuditStatusDesc;
        private int preSaleDays;
        private int stopTime;
        /**
         * Held as a float, so prices are stored at single precision.
         */
        private float normalPrice;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getLineTypeDesc() {
            return lineTypeDesc;
        }

        public void setLineTypeDesc(String lineTypeDesc) {
            this.lineTypeDesc = lineTypeDesc;
        }

        public String getLineNumber() {
            return lineNumber;
        }

        public void setLineNumber(String lineNumber) {
            this.lineNumber = lineNumber;
        }

        public String getLineName() {
            return lineName;
        }

        public void setLineName(String lineName) {
            this.lineName = lineName;
        }

        public String getCtripAuditStatusDesc() {
            return ctripAuditStatusDesc;
        }

        public void setCtripAuditStatusDesc(String ctripAuditStatusDesc) {
            this.ctripAuditStatusDesc = ctripAuditStatusDesc;
        }

        public int getPreSaleDays() {
            return preSaleDays;
        }

        public void setPreSaleDays(int preSaleDays) {
            this.preSaleDays = preSaleDays;
        }

        public int getStopTime() {
            return stopTime;
        }

        public void setStopTime(int stopTime) {
            this.stopTime = stopTime;
        }

        public float getNormalPrice() {
            return normalPrice;
        }

        public void setNormalPrice(float normalPrice) {
            this.normalPrice = normalPrice;
        }
    }

}
