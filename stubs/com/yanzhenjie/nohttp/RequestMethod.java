// Stand-in for NoHttp's RequestMethod (not served): the HTTP methods the app sends.
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    GET, POST, PUT
}
