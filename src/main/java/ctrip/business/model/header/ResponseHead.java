/*
 * Filled by Serialize's reader; a field missing from the frame keeps its default here, so
 * serializeCode stays Normal and isLast stays false.
 */
package ctrip.business.model.header;

import java.util.ArrayList;

import ctrip.business.CtripBusinessBean;

/**
 * The serialized head of a version 6 response frame.
 */
public class ResponseHead extends CtripBusinessBean {
    public SerializeCode serializeCode = SerializeCode.Normal;
    public int responseCode;
    public String clientToken = "";
    public String serviceCode = "";
    public String messageNumber = "";
    public String clientId = "";
    public boolean isLast;
    public ArrayList<Extention> extentionList = new ArrayList<>();
}
