package ctrip.android.network.tcphttp;

import ctrip.business.CtripBusinessBean;
import okio.ByteString;

/**
 * An HTTP request carried over SOTP as protocol buffer: metaData is the JSON of method, cookies,
 * url and headers, bodyData the request body.
 */
public class CtripAppHttpRequestV2 extends CtripBusinessBean {
    public String metaData = "";
    public ByteString bodyData;

    public CtripAppHttpRequestV2() {
        realServiceCode = "95100202";
    }
}
