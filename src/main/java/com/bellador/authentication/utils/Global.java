/*
 * Lazily creates one shared holder for the AsyncRequest instance using double-checked locking on a
 * private lock object. The context argument is not used, and callers reach the request helper
 * through asyncRequest().
 */
package com.bellador.authentication.utils;

import android.content.Context;

import com.bellador.authentication.http.AsyncRequest;

public class Global {

    private AsyncRequest asyncRequest ;

    private static Global instance = null;

    private static final Object LOCK = new Object();

    private boolean downloading;

    private Global(Context mContext) {
        // Fetched once here, so every later asyncRequest() call returns this same reference.
        asyncRequest = AsyncRequest.getInstance();
    }

    public static Global getInstance(Context mContext) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new Global(mContext);
                }
            }
        }
        return instance;
    }

    public AsyncRequest asyncRequest() {
        return asyncRequest;
    }

}
