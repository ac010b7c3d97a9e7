// Stand-in for NoHttp's URLError (not served): an exception type the app tells apart with instanceof.
package com.yanzhenjie.nohttp.error;

public class URLError extends Exception {

    public URLError(String message) {
        super(message);
    }
}
