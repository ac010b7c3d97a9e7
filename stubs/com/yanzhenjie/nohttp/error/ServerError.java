// Stand-in for NoHttp's ServerError (not served): an exception type the app tells apart with instanceof.
package com.yanzhenjie.nohttp.error;

public class ServerError extends Exception {

    public ServerError(String message) {
        super(message);
    }
}
