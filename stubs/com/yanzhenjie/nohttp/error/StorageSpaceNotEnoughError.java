// Stand-in for NoHttp's StorageSpaceNotEnoughError (not served): an exception type the app tells apart with instanceof.
package com.yanzhenjie.nohttp.error;

public class StorageSpaceNotEnoughError extends Exception {

    public StorageSpaceNotEnoughError(String message) {
        super(message);
    }
}
