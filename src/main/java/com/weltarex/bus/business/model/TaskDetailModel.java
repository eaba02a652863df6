/*
 * Serves as both the answer envelope and the schedule: the generic argument is this same class, so
 * the envelope's data is another TaskDetailModel whose fields hold the schedule and whose envelope
 * fields go unused. Setters let the client change the id, number, line, departure, status, staff
 * and stops, while the lead time, completion time and line types stay read-only. The class and its
 * stop type are Serializable, so a schedule with its stops can pass through Java serialization in
 * one piece.
 */
package com.weltarex.bus.business.model;

import com.weltarex.bus.business.framework.model.BusinessResponse;

import java.io.Serializable;
import java.util.List;

/**
 * The /scheduleDetail answer; its data is the schedule itself, in this same class. statusCode: 0
 * not started, 1 running, 2 done, 3 cancelled, 4 reassigned.
 */
public class TaskDetailModel extends BusinessResponse<TaskDetailModel> implements Serializable {

    private int scheduleId;
    private String scheduleNumber;
    private String lineName;
    private String sendDate;
    private String sendTime;
    /**
     * Read-only; its unit is not fixed by anything in this class.
     */
    private int startBeforeTime;
    /**
     * Set independently of statusDesc; changing one through its setter leaves the other as it was.
     */
    private int statusCode;
    private String statusDesc;
    private String completedTime;
    private int driverId;
    private int checkerId;
    private int upLineType;
    private int downLineType;
    /**
     * The stops in order; each carries its own index as well.
     */
    private List<TaskDetailItem> stationList;

    public int getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getScheduleNumber() {
        return scheduleNumber;
    }

    public void setScheduleNumber(String scheduleNumber) {
        this.scheduleNumber = scheduleNumber;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public String getSendDate() {
        return sendDate;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public int getStartBeforeTime() {
        return startBeforeTime;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Does not touch statusDesc; a caller that changes the status must set the text too, or the
     * two will disagree.
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public String getCompletedTime() {
        return completedTime;
    }

    public int getDriverId() {
        return driverId;
    }

    public void setDriverId(int driverId) {
        this.driverId = driverId;
    }

    public int getCheckerId() {
        return checkerId;
    }

    public void setCheckerId(int checkerId) {
        this.checkerId = checkerId;
    }

    public int getUpLineType() {
        return upLineType;
    }

    public int getDownLineType() {
        return downLineType;
    }

    public List<TaskDetailItem> getStationList() {
        return stationList;
    }

    /**
     * Replaces the list reference itself; the old list is not merged or copied.
     */
    public void setStationList(List<TaskDetailItem> stationList) {
        this.stationList = stationList;
    }

    /**
     * A stop of the schedule, in order. upDown 0 is boarding, 1 alighting; coordinates are bd09ll.
     * select is the client's own choice mark.
     */
    public static class TaskDetailItem implements Serializable {
        /**
         * The only setters are for the arrival time and the selection mark; all other fields keep
         * what the answer gave.
         */
        private int stationId;
        private String stationName;
        /**
         * Both coordinates are strings and must be parsed to numbers before any map use.
         */
        private String latitude;
        private String longitude;
        private int upDown;
        /**
         * The stop's position as the answer gives it; nothing here checks it against its place in
         * stationList.
         */
        private int index;
        private String remark;
        /**
         * Changed by the client through its setter, so it can differ from what the answer sent.
         */
        private String realArriveTime;
        private int reportType;
        private int orderId;
        private String startTime;
        /**
         * Starts false on a new object and is changed only by setSelect.
         */
        private boolean select;

        public int getStationId() {
            return stationId;
        }

        public String getStationName() {
            return stationName;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public int getUpDown() {
            return upDown;
        }

        public int getIndex() {
            return index;
        }

        public String getRemark() {
            return remark;
        }

        public String getRealArriveTime() {
            return realArriveTime;
        }

        public void setRealArriveTime(String realArriveTime) {
            this.realArriveTime = realArriveTime;
        }

        public int getReportType() {
            return reportType;
        }

        public int getOrderId() {
            return orderId;
        }

        public String getStartTime() {
            return startTime;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
