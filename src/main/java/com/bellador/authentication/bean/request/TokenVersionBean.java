/*
 * Request body holding only the app version and token. The constructor takes the version first.
 */
package com.bellador.authentication.bean.request;

import java.io.Serializable;

public class TokenVersionBean implements Serializable{
    private String version;
    private String token;

    public TokenVersionBean(String version, String token) {
        this.version = version;
        this.token = token;
    }
}
