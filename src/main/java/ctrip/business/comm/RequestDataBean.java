package ctrip.business.comm;

/**
 * The parts of one built request frame, kept for sending and for the data log.
 */
public class RequestDataBean {
    public long serialNumber;
    public byte[] head;
    public byte[] body;
    public int dataHandleType;
    public byte[] headPrefix;
    public byte[] headAndBody;
    public byte[] totelData;
    public String charsetName;
}
