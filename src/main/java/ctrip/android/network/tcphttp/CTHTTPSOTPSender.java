package ctrip.android.network.tcphttp;

import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.ICTSOTPSender;
import ctrip.android.httpv2.InnerHttpCallback;

/**
 * Sends CTHTTPClient's SOA requests through the SOTP channel when the tunnel takes them: a SOA
 * URL of the native switch, not on the local black list, with a body within the tunnel's size.
 */
public class CTHTTPSOTPSender implements ICTSOTPSender {

    @Override
    public boolean checkSupported(CTHTTPClient.RequestDetail requestDetail) {
        return CtripAppHttpSotpManager.needHttpToTcpForSoa(requestDetail.url)
                && !CtripAppHttpSotpManager.isUrlInLocalBlackList(requestDetail.url)
                && CtripAppHttpSotpManager.checkSizeHTTPtoSOTP(requestDetail.url, requestDetail.bodyBytes);
    }

    @Override
    public String send(CTHTTPClient.RequestDetail requestDetail, InnerHttpCallback callback) {
        return CtripAppHttpSotpManager.sendCTHTTPRequestBySOTP(requestDetail, callback);
    }

    @Override
    public void cancel(String tag) {
        CtripAppHttpSotpManager.cancelRequest(tag);
    }
}
