/*
 * Holds the code and message returned when a request fails; both are read-only.
 */
package com.bellador.mfaceid.net;

/**
 * 请求出错时的返回
 */
public class ErrorResult {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
