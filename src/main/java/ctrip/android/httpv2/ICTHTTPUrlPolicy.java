/*
 * Gives the base URL for requests, chosen by the encryption flag.
 */
package ctrip.android.httpv2;

public interface ICTHTTPUrlPolicy {
    String getBaseUrl(boolean enableEncrypt);
}
