package ctrip.business.model;

import ctrip.business.CtripBusinessBean;

/**
 * Asks the SOTP server for a new client id for this device.
 */
public class ClientIDRequest extends CtripBusinessBean {
    public String deviceID = "";

    public ClientIDRequest() {
        realServiceCode = "95000000";
    }
}
