/*
 * Reads an OkHttp response body as a string and converts JSON text with Gson into an object of the
 * type the caller gives.
 */
package com.weltarex.bus.business.framework.http;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Response;

public class ResponseReader {

    private Response response;

    public ResponseReader(Response response) {
        this.response = response;
    }

    public String readBody() throws IOException {
        // string() reads the whole body and closes it, so a response can be read only once this
        // way.
        return response.body().string();
    }

    /**
     * Returns the type the caller passed in, unchecked.
     */
    public static <T> T fromJson(Type typeOfT, String json)
            throws Exception {
        Gson gson = new Gson();
        // A new Gson is made on each call; generic targets need a full Type, for example one from
        // a TypeToken.
        return (T) gson.fromJson(json, typeOfT);
    }
}
