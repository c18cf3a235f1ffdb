/*
 * Error value built directly from a numeric code and a description. It has no JSON key annotations
 * and no setters.
 */
package com.draravel.connecteddiagnostics.model;

public class ErrorInfo extends ProductLifecycle {

    private int code;
    private String description;

    public ErrorInfo(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public int getCode() {
        return code;
    }
}
