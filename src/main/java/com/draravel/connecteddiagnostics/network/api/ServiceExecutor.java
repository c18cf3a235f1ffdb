package com.draravel.connecteddiagnostics.network.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.draravel.connecteddiagnostics.contract.DatabaseRequest;
import com.draravel.connecteddiagnostics.data.base.DatabaseManager;
import com.draravel.connecteddiagnostics.data.base.LocalizedDatabaseManager;
import com.draravel.connecteddiagnostics.model.ResponseStatus;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.util.ReportUtils;
import com.draravel.connecteddiagnostics.webservice.WebServiceClient;
import com.draravel.connecteddiagnostics.webservice.WebServiceRequest;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Base class of the controllers. executeAsync creates the named controller and runs the public
 * method named in the request on a background thread; the controller hands its results to
 * postResultToUI, which calls the request's callback on the main thread.
 */
public abstract class ServiceExecutor {

    protected Context mContext;

    /**
     * The request this controller runs for; set by executeAsync.
     */
    private ServiceRequest mRequest;

    public ServiceExecutor(Context context) {
        this.mContext = context;
    }

    protected abstract void execute(Object[] params);

    /**
     * Calls the callback's onStart, then runs the controller method named in the request with the
     * request's arguments on a background thread. The method is found by name and argument count,
     * since arguments may be null.
     */
    public static void executeAsync(final ServiceRequest request, final Class<? extends ServiceExecutor> controllerClass) {
        request.getCallback().onStart();

        new Thread(new Runnable() {
            @Override
            public void run() {
                ServiceExecutor executor = null;
                try {
                    executor = controllerClass.getConstructor(Context.class).newInstance(request.getContext());
                    executor.mRequest = request;
                    Object[] params = request.getParams() != null ? request.getParams() : new Object[0];
                    Method method = null;
                    for (Method candidate : controllerClass.getMethods()) {
                        if (candidate.getName().equals(request.getMethodName())
                                && candidate.getParameterTypes().length == params.length) {
                            method = candidate;
                            break;
                        }
                    }
                    if (method == null) {
                        throw new NoSuchMethodException(controllerClass.getName() + "." + request.getMethodName());
                    }
                    method.invoke(executor, params);
                } catch (Exception e) {
                    Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                    ReportUtils.logMessagePair("MCD", "**** Request failed **** " + request.getMethodName() + ": " + cause);
                    if (executor != null) {
                        executor.postResultToUI(executor.getErrorResponse(null));
                    }
                }
            }
        }, "ServiceExecutor-" + request.getMethodName()).start();
    }

    /**
     * Sends the request to the web service and returns the parsed response.
     */
    protected ServiceResponse fetchDataFromService(WebServiceRequest request) {
        return new WebServiceClient(mContext).execute(request);
    }

    /**
     * Runs the request on the main database.
     */
    protected ServiceResponse performDBOperation(DatabaseRequest request) {
        return DatabaseManager.execute(request);
    }

    /**
     * Runs the request on the demo database.
     */
    protected ServiceResponse performDBOperationOnDemo(DatabaseRequest request) {
        return LocalizedDatabaseManager.execute(request);
    }

    protected ServiceResponse getSuccessResponse(Object data, boolean fromDatabase) {
        ServiceResponse response = new ServiceResponse();
        response.setData(data);
        response.setCached(fromDatabase);
        response.setStatus(new ResponseStatus(200, "success", "OK"));
        return response;
    }

    protected ServiceResponse getSuccessResponse(Object data, Object requestTag) {
        ServiceResponse response = getSuccessResponse(data, false);
        response.setRequestTag(requestTag);
        return response;
    }

    /**
     * A missing status becomes a plain error status, so every failure carries one.
     */
    protected ServiceResponse getErrorResponse(ResponseStatus status) {
        ServiceResponse response = new ServiceResponse();
        response.setStatus(status != null ? status : new ResponseStatus(0, "error", ""));
        return response;
    }

    /**
     * Copies the request's tag into the response and calls the callback on the main thread:
     * onSuccess for a success status, onFailure otherwise. May be called more than once per
     * request.
     */
    protected void postResultToUI(final ServiceResponse response) {
        final ServiceCallback callback = mRequest.getCallback();
        response.setRequestTag(mRequest.getTag());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (response.getStatus() != null && response.getStatus().isSuccess()) {
                    callback.onSuccess(response);
                } else {
                    callback.onFailure(response);
                }
            }
        });
    }
}
