package ctrip.android.http;

/**
 * The base of the response beans that SOAHTTPHelperV2 and CTHTTPClient read a SOA answer into.
 */
public class BaseHTTPResponse {
}
