/*
 * Request body filled through setters with an organization code and name, the session token, the
 * app version and a video path. It is sent as one serializable object, and any field left unset
 * stays null.
 */
package com.bellador.authentication.bean.request;

import java.io.Serializable;

public class ChangeRequest implements Serializable{
    private String orgCode;
    private String orgName;
    private String token;
    private String version;
    private String videoPath;

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
