// Stand-in for NoHttp's StorageReadWriteError (not served): an exception type the app tells apart with instanceof.
package com.yanzhenjie.nohttp.error;

public class StorageReadWriteError extends Exception {

    public StorageReadWriteError(String message) {
        super(message);
    }
}
