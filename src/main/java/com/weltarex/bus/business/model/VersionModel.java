package com.weltarex.bus.business.model;

import com.weltarex.bus.business.framework.model.BusinessResponse;

import java.io.Serializable;

/**
 * Response envelope whose payload type is VersionModel itself, so one class serves as both the
 * wrapper and the inner data object. The five String fields are meaningful on the payload
 * instance. Any field absent from the JSON stays null, so callers must check each value before
 * using it.
 */
public class VersionModel extends BusinessResponse<VersionModel> implements Serializable {
    private String contactPhone ;
    private String versionDesc ;
    private String lastVersion ;
    private String downloadAddr ;
    private String versionName;

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public void setVersionDesc(String versionDesc) {
        this.versionDesc = versionDesc;
    }

    public String getLastVersion() {
        return lastVersion;
    }

    public void setLastVersion(String lastVersion) {
        this.lastVersion = lastVersion;
    }

    public String getDownloadAddr() {
        return downloadAddr;
    }

    public void setDownloadAddr(String downloadAddr) {
        this.downloadAddr = downloadAddr;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
