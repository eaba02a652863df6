package com.baidu.location;

/** Stand-in for the Baidu Location SDK's LocationClientOption: coordinate type, scan span and GPS switch. */
public class LocationClientOption {
    String coorType = "gcj02";
    int scanSpan;
    boolean openGps;

    public enum LocationMode {
        Hight_Accuracy
    }

    /**
     * The mode is ignored here, while the SDK picks its location sources by it; in this stub only
     * setOpenGps turns GPS on.
     */
    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /**
     * These setters do nothing in this stub, so addresses, POI lists and descriptions are never
     * filled in, unlike the SDK.
     */
    public void setIsNeedAddress(boolean need) {
    }

    public void setIsNeedLocationPoiList(boolean need) {
    }

    public void setIsNeedLocationDescribe(boolean need) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setWifiCacheTimeOut(int timeoutMs) {
    }

    public void setEnableSimulateGps(boolean enable) {
    }
}
