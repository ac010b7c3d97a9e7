// Stand-in for NoHttp's UnKnownHostError (not served): an exception type the app tells apart with instanceof.
package com.yanzhenjie.nohttp.error;

public class UnKnownHostError extends Exception {

    public UnKnownHostError(String message) {
        super(message);
    }
}
