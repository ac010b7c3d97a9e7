// Stand-in for NoHttp's CacheMode (not served): carried by a request; the stand-in is network-only.
package com.yanzhenjie.nohttp.rest;

public enum CacheMode {
    DEFAULT, REQUEST_NETWORK_FAILED_READ_CACHE
}
