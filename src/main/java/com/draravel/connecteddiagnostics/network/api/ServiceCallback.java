package com.draravel.connecteddiagnostics.network.api;

import com.draravel.connecteddiagnostics.model.ServiceResponse;

/**
 * Receives the result of a request run by ServiceExecutor.executeAsync. Every method is called
 * on the main thread. onSuccess and onFailure may be called more than once for one request: the
 * cached result first, then the one from the server.
 */
public interface ServiceCallback {

    /**
     * Called before the request runs.
     */
    default void onStart() {
    }

    /**
     * Called with a response whose status is a success.
     */
    void onSuccess(ServiceResponse response);

    /**
     * Called with a response whose status is missing or not a success.
     */
    default void onFailure(ServiceResponse response) {
    }
}
