/*
 * Generic reply envelope that Gson-style parsing fills from the server's JSON. Subclasses fix the
 * payload type, and callers check isSuccess before reading data, since a failed reply may carry no
 * payload.
 */
package com.bellador.authentication.base;

import java.io.Serializable;

/**
 * Envelope of every server reply: {"status":int,"msg":string,"data":...}. status 1 is success.
 */
public class BaseResponse<T> implements Serializable {
    private int status;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return status == 1;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    // 与getData()相同的数据
    public T getResults() {
        return data;
    }
}
