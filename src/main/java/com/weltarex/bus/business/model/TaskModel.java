/*
 * Response envelope whose payload is a list of TaskModelItem records. Each record holds scalar
 * task fields plus a list of station items, with plain getters and setters. TaskListCache saves
 * these records as JSON with Gson, so each field name is also a key in that saved cache.
 */
package com.weltarex.bus.business.model;

import com.weltarex.bus.business.framework.model.BusinessResponse;

import java.io.Serializable;
import java.util.List;

public class TaskModel extends BusinessResponse<List<TaskModel.TaskModelItem>> implements Serializable {

    /**
     * Gson fills this class reflectively by field name. Renaming or retyping a field means JSON
     * cached under the old name no longer fills it, and that field comes back at its default.
     */
    public static class TaskModelItem implements Serializable {
        /**
         * Int fields missing from the JSON stay 0 and String fields stay null, so a missing value
         * looks the same as a zero or an empty reference.
         */
        private int driverId;
        private int checkerId;
        private String statusDesc;
        private int statusCode;
        /**
         * Has the same element type that DrivingRouteOverlay.setStationItems accepts. It is null
         * when the source JSON has no stationList.
         */
        private List<TaskDetailModel.TaskDetailItem> stationList;
        private int scheduleId;
        private String lineName;
        /**
         * The date and time stay separate strings exactly as received; nothing here parses them.
         */
        private String sendDate;
        private String sendTime;
        private String scheduleNumber;//任务编号
        private int startBeforeTime;
        private int upLineType;
        private int downLineType;
        private String busNum;
        private int earlierPickUpTime;
        private int lineType;
        private int transferType;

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

        public String getStatusDesc() {
            return statusDesc;
        }

        public void setStatusDesc(String statusDesc) {
            this.statusDesc = statusDesc;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        /**
         * Returns the stored list itself. Edits through it change this record and, for records
         * held by TaskListCache, reach storage on the next save.
         */
        public List<TaskDetailModel.TaskDetailItem> getStationList() {
            return stationList;
        }

        /**
         * Keeps the given list without copying, and accepts null.
         */
        public void setStationList(List<TaskDetailModel.TaskDetailItem> stationList) {
            this.stationList = stationList;
        }

        public int getScheduleId() {
            return scheduleId;
        }

        public void setScheduleId(int scheduleId) {
            this.scheduleId = scheduleId;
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

        public String getScheduleNumber() {
            return scheduleNumber;
        }

        public void setScheduleNumber(String scheduleNumber) {
            this.scheduleNumber = scheduleNumber;
        }

        public int getStartBeforeTime() {
            return startBeforeTime;
        }

        public void setStartBeforeTime(int startBeforeTime) {
            this.startBeforeTime = startBeforeTime;
        }

        public int getUpLineType() {
            return upLineType;
        }

        public void setUpLineType(int upLineType) {
            this.upLineType = upLineType;
        }

        public int getDownLineType() {
            return downLineType;
        }

        public void setDownLineType(int downLineType) {
            this.downLineType = downLineType;
        }

        public String getBusNum() {
            return busNum;
        }

        public void setBusNum(String busNum) {
            this.busNum = busNum;
        }

        public int getEarlierPickUpTime() {
            return earlierPickUpTime;
        }

        public void setEarlierPickUpTime(int earlierPickUpTime) {
            this.earlierPickUpTime = earlierPickUpTime;
        }

        public int getLineType() {
            return lineType;
        }

        public void setLineType(int lineType) {
            this.lineType = lineType;
        }

        public int getTransferType() {
            return transferType;
        }

        public void setTransferType(int transferType) {
            this.transferType = transferType;
        }
    }
}
