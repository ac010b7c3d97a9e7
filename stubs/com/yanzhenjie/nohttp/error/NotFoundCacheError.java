// Stand-in for NoHttp's NotFoundCacheError (not served): an exception type the app tells apart with instanceof.
package com.yanzhenjie.nohttp.error;

public class NotFoundCacheError extends Exception {

    public NotFoundCacheError(String message) {
        super(message);
    }
}
