// Stand-in for NoHttp's NetworkError (not served): an exception type the app tells apart with instanceof.
package com.yanzhenjie.nohttp.error;

public class NetworkError extends Exception {

    public NetworkError(String message) {
        super(message);
    }
}
