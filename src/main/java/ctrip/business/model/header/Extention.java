package ctrip.business.model.header;

/**
 * One key/value entry of a version 6 head's extension list (the SOTP cookies).
 */
public class Extention {
    public String Key = "";
    public String Value = "";
}
