package ctrip.android.network.tcphttp;

import okio.ByteString;

/**
 * The protocol buffer answer to a carried HTTP request: the JSON of headers, cookies and url in
 * body, as the JSON answer, and the response body as bytes.
 */
public class CtripAppHttpResponseV2 extends CtripAppHttpResponse {
    public ByteString bodyData;
}
