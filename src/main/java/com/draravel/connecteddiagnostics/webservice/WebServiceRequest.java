package com.draravel.connecteddiagnostics.webservice;

import com.draravel.connecteddiagnostics.session.SessionUtils;

/**
 * Defines the POJO which encapsulates the parameters required for different kinds of HTTPS request operations
 */
public class WebServiceRequest {

    private Object body;
    private Class<?> responseClass;
    private String url;
    /**
     * WebServiceClient.execute acts on 5 and 6.
     */
    private int operation;
    private String accessToken;
    /**
     * In WebServiceClient, this decides whether line breaks are kept when a response is read.
     */
    private boolean retryEnabled = false;
    private boolean cacheable = true;
    /**
     * 1 means POST with the key header, and 2 means GET with a bearer token.
     */
    private int authType;
    private int timeoutMillis = MAX_RESPONSE_TIMEOUT_MILLIS;

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public void setResponseClass(Class<?> responseClass) {
        this.responseClass = responseClass;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the session's current access token, which WebServiceClient sends as the bearer value
     * for auth type 2, so a retry after a token refresh sends the new one. The address is read
     * with getUrl.
     */
    public String getAccessToken() {
        return SessionUtils.getAccessToken();
    }


    public void setRetryEnabled(boolean enable) {
        this.retryEnabled = enable;
    }

    public String getUrl() {
        return url;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public Object getBody() {
        return body;
    }

    public Class<?> getResponseClass() {
        return responseClass;
    }

    public int getOperation() {
        return operation;
    }

    public boolean isRetryEnabled() {
        return retryEnabled;
    }

    public int getAuthType() {
        return authType;
    }


    private static final int MAX_RESPONSE_TIMEOUT_MILLIS = 120 * 1000;
}
