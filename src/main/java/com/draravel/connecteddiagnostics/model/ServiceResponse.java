package com.draravel.connecteddiagnostics.model;

/**
 * The result of one web service call or one database operation: the payload, its status, whether
 * it came from the database and the tag of the request that asked for it.
 */
public class ServiceResponse {

    private Object data;
    private ResponseStatus status;
    private boolean cached;
    private Object requestTag;

    public ServiceResponse() {
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public ResponseStatus getStatus() {
        return status;
    }

    public void setStatus(ResponseStatus status) {
        this.status = status;
    }

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public Object getRequestTag() {
        return requestTag;
    }

    public void setRequestTag(Object requestTag) {
        this.requestTag = requestTag;
    }
}
