/*
 * Plain holder for a response's status, bean, headers and cache flag.
 */
package ctrip.android.httpv2;

import java.util.Map;

public class CTHTTPResponse<T> {
    public int statusCode;
    public T responseBean;
    public Map<String,String> headers;
    public boolean fromCache;
}
