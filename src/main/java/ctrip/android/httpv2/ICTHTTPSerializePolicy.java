/*
 * Turns a request body into bytes, and response bytes into a typed object paired with a SOA
 * response bean.
 */
package ctrip.android.httpv2;

import android.util.Pair;

import java.util.Map;

public interface ICTHTTPSerializePolicy {
    byte[] serializeRequest(Object requestBody);

    Pair<Object, CTSOAReponseBean> deserializeResponse(byte[] data, Map<String, String> headers, Class responseClass) throws Exception;
}
