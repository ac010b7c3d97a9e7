// Stand-in for NoHttp's TimeoutError (not served): an exception type the app tells apart with instanceof.
package com.yanzhenjie.nohttp.error;

public class TimeoutError extends Exception {

    public TimeoutError(String message) {
        super(message);
    }
}
