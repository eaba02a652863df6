package ctrip.business.model;

import ctrip.business.CtripBusinessBean;

/**
 * The client id that the SOTP server created.
 */
public class ClientIDResponse extends CtripBusinessBean {
    public String clientID = "";
}
