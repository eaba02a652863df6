/*
 * Maps a SOA ResponseStatus object: its Ack string, timestamp, errors and extensions.
 */
package ctrip.android.httpv2;

import ctrip.foundation.util.StringUtil;

import java.util.List;

public class CTSOAReponseBean {
    public List<SOAReponseErrors> Errors;
    public List<SOAReponseExtension> Extension;
    public String Ack;
    public String Timestamp;

    /**
     * Any Ack except "failure", compared ignoring case, counts as success.
     */
    boolean isSOASuccess(){
        //"failure" is SOA Error
        return !StringUtil.equalsIgnoreCase(Ack,"failure");
    }

    public static class SOAReponseErrors{
        public String severityCode;
        public String errorCode;
        public String errorClassification;
        public String message;
    }

    public static class SOAReponseExtension{
        public String Id;
        public String Value;
    }
}
