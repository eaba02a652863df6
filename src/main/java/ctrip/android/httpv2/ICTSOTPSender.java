package ctrip.android.httpv2;

/**
 * Carries a SOA request over the SOTP channel instead of HTTP. send returns the tag that cancel
 * takes.
 */
public interface ICTSOTPSender {
    boolean checkSupported(CTHTTPClient.RequestDetail requestDetail);

    String send(CTHTTPClient.RequestDetail requestDetail, InnerHttpCallback callback);

    void cancel(String tag);
}
