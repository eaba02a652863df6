/*
 * Callback that receives either the raw OkHttp response or an error status code and message.
 */
package com.weltarex.bus.business.framework.callback;

import okhttp3.Response;

public interface ResponseCallback {

  void onSuccess(Response response);

  void onError(int statusCode, String msg);
}
