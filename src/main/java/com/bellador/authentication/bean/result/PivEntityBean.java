/*
 * Read-only row for an entity awaiting verification. status holds the raw state keyword, while
 * statusShow is a separate display string supplied by the reply.
 */
package com.bellador.authentication.bean.result;

/**
 * 人行待认证企业
 */
public class PivEntityBean {
    private String entityId;
    private String entityName;
    private String status; // init / pass / reject
    private String statusShow;

    public String getEntityId() {
        return entityId;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusShow() {
        return statusShow;
    }
}
