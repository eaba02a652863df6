package com.weltarex.bus.business.framework.model;

/**
 * The envelope of every bus server answer: {"code":1,"msg":"","data":...}. code 1 is success, 0 a
 * failure whose msg is shown, 2 "not yet at the terminal" and 1001 an invalid token.
 */
public class BusinessResponse<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
