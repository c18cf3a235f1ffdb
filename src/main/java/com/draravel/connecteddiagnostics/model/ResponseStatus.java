package com.draravel.connecteddiagnostics.model;

/**
 * Code, status text and message of a response. Only code 200 is a success; the error info
 * carries the application error code of a failed web service call.
 */
public class ResponseStatus {

    private int statusCode;
    private String status;
    private String message;
    private ErrorInfo error;

    public ResponseStatus(int statusCode, String status, String message) {
        this.statusCode = statusCode;
        this.status = status;
        this.message = message;
    }

    public boolean isSuccess() {
        return statusCode == 200;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public ErrorInfo getError() {
        return error;
    }

    public void setError(ErrorInfo error) {
        this.error = error;
    }
}
