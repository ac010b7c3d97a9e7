/*
 * Receives either a response body as text, or a failure code with a message.
 */
package com.bellador.mfaceid.net;

public interface MyCallBack {
    void onResponse(String result);

    void onFailure(int code, String message);
}
