/*
 * Read-only holder of one decoded reply: a status code, a message and a payload whose type the
 * caller picks through T.
 */
package com.dratelor.cloudss.netmodule.net.retrofit.request;

/**
 * A cloud API reply: code (ResponseCode), message and data.
 */
public class ResponseData<T> {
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
}
