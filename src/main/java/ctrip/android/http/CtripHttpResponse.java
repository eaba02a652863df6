package ctrip.android.http;

import okhttp3.Call;
import okhttp3.Response;

/**
 * A 2xx answer; the caller reads and closes the live okhttp Response.
 */
public class CtripHttpResponse {
    private Call call;
    private Response response;

    public void setCall(Call call) {
        this.call = call;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }
}
