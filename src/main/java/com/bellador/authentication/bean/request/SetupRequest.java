/*
 * Setup request filled through setters with an entity id, the session token, the app version, and
 * the paths of a video and a signature image. Unset fields stay null.
 */
package com.bellador.authentication.bean.request;

import java.io.Serializable;

public class SetupRequest implements Serializable{
    private String entityId;
    private String token;
    private String version;
    private String videoPath;
    private String signPath;

    public void setEntityId(String entityId) {
        this.entityId = entityId;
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

    public void setSignPath(String signPath) {
        this.signPath = signPath;
    }
}
