package com.weltarex.bus.business.framework.http;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Response;

public class HttpResponseWrapper {

    private Response response;

    public HttpResponseWrapper(Response response) {
        this.response = response;
    }

    /**
     * OkHttp's string() consumes and closes the body, so it can be read only once per response.
     */
    public String getBodyString() throws IOException {
        return response.body().string();
    }

    /**
     * Returns Object; callers cast to the type they passed in.
     */
    public static Object fromJson2(Type typeOfT, String json)
            throws Exception {
        Gson gson = new Gson();
        return gson.fromJson(json, typeOfT);
    }
}
