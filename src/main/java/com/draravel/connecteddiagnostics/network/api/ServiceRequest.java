package com.draravel.connecteddiagnostics.network.api;

import android.content.Context;

/**
 * Names the controller method to run, its arguments, the callback for its results and a tag that
 * is copied into every response (for example the page number of a list request).
 */
public class ServiceRequest {

    private Context context;
    private String methodName;
    private Object[] params;
    private ServiceCallback callback;
    private Object tag;

    public ServiceRequest(Context context, String methodName, Object[] params, ServiceCallback callback) {
        this(context, methodName, params, callback, null);
    }

    public ServiceRequest(Context context, String methodName, Object[] params, ServiceCallback callback, Object tag) {
        this.context = context;
        this.methodName = methodName;
        this.params = params;
        this.callback = callback;
        this.tag = tag;
    }

    public Context getContext() {
        return context;
    }

    public String getMethodName() {
        return methodName;
    }

    public Object[] getParams() {
        return params;
    }

    public ServiceCallback getCallback() {
        return callback;
    }

    public Object getTag() {
        return tag;
    }
}
