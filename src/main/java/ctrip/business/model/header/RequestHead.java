/*
 * Serialize numbers these public fields 1 to 14 in declaration order, serializeCode as 1 through
 * appId as 14. String fields start as null and are left out of the frame while unset.
 */
package ctrip.business.model.header;

import java.util.ArrayList;

import ctrip.business.CtripBusinessBean;

/**
 * The serialized head of a version 6 request frame.
 */
public class RequestHead extends CtripBusinessBean {
    public SerializeCode serializeCode;
    public String systemCode;
    public String language;
    public String userId;
    public String clientId;
    public String clientToken;
    public String clientVersion;
    public String sourceId;
    public String exSourceId;
    public String serviceCode;
    public String messageNumber;
    public String authToken;
    /**
     * Field 13, repeated: one entry per Extention, and none when the list is empty.
     */
    public ArrayList<Extention> extentionList = new ArrayList<>();
    public String appId;
}
