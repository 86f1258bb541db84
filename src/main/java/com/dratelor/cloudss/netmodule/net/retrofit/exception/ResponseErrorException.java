/*
 * Keeps the failed reply's code for getCodeInt; the message joins code and text, so code 5 with
 * "fail" reads "5 fail".
 */
package com.dratelor.cloudss.netmodule.net.retrofit.exception;

/**
 * A reply whose code is not ResponseCode.SUCCESS.
 */
public class ResponseErrorException extends RuntimeException {
    private final int code;

    public ResponseErrorException(int code, String msg) {
        super(code + " " + msg);
        this.code = code;
    }

    public int getCodeInt() {
        return code;
    }
}
