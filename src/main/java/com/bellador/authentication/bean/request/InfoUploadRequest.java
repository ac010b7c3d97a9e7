/*
 * Request body filled through setters with three image paths, three matching info strings, the
 * session token, the app version and an auth result code.
 */
package com.bellador.authentication.bean.request;

import java.io.Serializable;

public class InfoUploadRequest implements Serializable{
    private String path1;
    private String path2;
    private String path3;
    private String version;
    private String token;
    private String info1;
    private String info2;
    private String info3;
    private int auth; // 1:腾讯核验通过;3:未通过

    public void setPath1(String path1) {
        this.path1 = path1;
    }

    public void setPath2(String path2) {
        this.path2 = path2;
    }

    public void setPath3(String path3) {
        this.path3 = path3;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setInfo1(String info1) {
        this.info1 = info1;
    }

    public void setInfo2(String info2) {
        this.info2 = info2;
    }

    public void setInfo3(String info3) {
        this.info3 = info3;
    }

    /**
     * auth takes the codes listed on the field; if setAuth is never called the int stays 0, which
     * matches neither code.
     */
    public void setAuth(int auth) {
        this.auth = auth;
    }
}
