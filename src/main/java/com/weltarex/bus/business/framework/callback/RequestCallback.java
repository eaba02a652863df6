/*
 * Callback that receives either a parsed model of type T or an error status code and message.
 */
package com.weltarex.bus.business.framework.callback;

public interface RequestCallback<T> {
	void onSuccess(T model);
	
	void onError(int statusCode, String msg);
}
