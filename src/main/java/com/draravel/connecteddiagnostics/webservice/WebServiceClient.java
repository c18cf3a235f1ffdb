package com.draravel.connecteddiagnostics.webservice;

import android.content.Context;
import android.text.TextUtils;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.model.ErrorInfo;
import com.draravel.connecteddiagnostics.model.ResponseStatus;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.session.SessionUtils;
import com.draravel.connecteddiagnostics.util.Analytics;
import com.draravel.connecteddiagnostics.util.DeviceUtils;
import com.draravel.connecteddiagnostics.util.GsonHelper;
import com.draravel.connecteddiagnostics.util.ReportUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the HTTPS request described by a WebServiceRequest and parses the JSON response
 * into the response class of the request.
 */
public class WebServiceClient {

    /**
     * Set by execute and read by readStream, openConnection and parseResponseBody. Two requests
     * must not run at once on one client.
     */
    private WebServiceRequest request;
    private Context context;
    
    public WebServiceClient(Context context) {
        this.context = context;
    }

    /**
     * Returns the HTTP status code. getResponseCode blocks until the response headers arrive.
     */
    private int sendRequest(String body, HttpsURLConnection connection) throws IOException, InterruptedException {

        connection.connect();

        // Thread.interrupted clears the flag. A cancelled thread stops here, after connecting and
        // before the body is written.
        if (Thread.interrupted()) {
            throw new InterruptedException("Execution cancelled at (3)");
        }

        // With a null body, or a GET (auth type 2, no output), nothing is written, and only the
        // status code is read.
        if (body != null && connection.getDoOutput()) {

            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(body);
            writer.close();
            os.close();
        }

        return connection.getResponseCode();
    }

    /**
     * Reads the response body of a successful request and parses it.
     */
    private ServiceResponse handleSuccess(ServiceResponse reponse, HttpsURLConnection connection,int result) throws IOException, InterruptedException {
        // A 200 with a blank body still becomes status 101 "Invalid data.".
        String responseJsonStr = readStream(connection.getInputStream());

        ReportUtils.logMessagePair("MCD","**** Response for **** "+ request.getUrl());
        ReportUtils.logMessagePair("MCD","**** Result String **** "+responseJsonStr);


        if (ReportUtils.isNotBlank(responseJsonStr)) {
            reponse.setData(responseJsonStr);
            reponse.setStatus(new ResponseStatus(result,"success", "OK"));
            // parseResponseBody may replace the success status with 101 or set a null body.
            reponse = parseResponseBody(reponse);
        } else {
            reponse.setData(responseJsonStr);
            reponse.setStatus(new ResponseStatus(101, "error","Invalid data."));
            Analytics.sendNonInteractionEvent("Web_Service","Invalid data.",false);
        }
        connection.getInputStream().close();

        // If the thread was interrupted, the response already read is discarded and
        // InterruptedException is thrown instead.
        if (Thread.interrupted()) {
            throw new InterruptedException("Execution cancelled at (4)");
        }
        return reponse;
    }

    /**
     * Builds an error response from the response code and the error body.
     */
    private ServiceResponse parseErrorResponse(InputStream responseError, int result) {
        // The returned response always has a fresh status, and the error body is only read for
        // codes other than 204, 503 and 504. If the stream is null for any other code, no status
        // is set.
        ServiceResponse response = new ServiceResponse();
        try {

        	if (result == 204) {
                response.setStatus(new ResponseStatus(204,"error",context.getString(R.string.no_content)));
                Analytics.sendNonInteractionEvent("Web_Service",context.getString(R.string.no_content),false);
            } else if (result == 504) {
                response.setStatus(new ResponseStatus(504,"error",context.getString(R.string.connection_timeout)));
                Analytics.sendNonInteractionEvent("Web_Service",context.getString(R.string.connection_timeout),false);
            } else if (result == 503) {
                response.setStatus(new ResponseStatus(503,"error",context.getString(R.string.server_unavailable)));
                Analytics.sendNonInteractionEvent("Web_Service",context.getString(R.string.server_unavailable),false);
            } else if (responseError != null) {
            	
            	String errorBodyStr = readStream(responseError);

                ReportUtils.logMessagePair("ERROR", "*** Error Body *** " +  errorBodyStr);

            	JSONObject errorBody = new JSONObject(errorBodyStr);
            	
                ErrorInfo error = null;
                // The application error code comes from the body. For example, "errorCode":"32"
                // gives 32, while a missing or non-numeric value gives the HTTP code.
                String errorCodeStr = errorBody.optString("errorCode");
                int errorCode = -1;

                if (!TextUtils.isEmpty(errorCodeStr)) {
                    try {
                        errorCode = Integer.parseInt(errorCodeStr);
                    } catch (Exception e) {
                        errorCode = -1;
                    }
                }

                if (errorCode == -1)
                    errorCode = result;

                // The status carries the HTTP code, and ErrorInfo carries the application code
                // parsed above.
                response.setStatus(new ResponseStatus(result,"error", ""));
                error = new ErrorInfo(errorCode,errorBody.optString("description"));
                response.getStatus().setError(error);

                // 32 is the invalid token code
                if (errorCode != 32) {
                    // Code 32 is not reported here because executeRequest handles it by retrying
                    // with a new token.
                    Analytics.sendNonInteractionEvent("Web_Service", errorBody.optString("description"), false);
                }
            }
        } catch (SocketTimeoutException e) {
            // Every failure while reading or parsing the error body still yields a status carrying
            // the HTTP code.
            response.setStatus(new ResponseStatus(result,"error", ""));
            Analytics.sendNonInteractionEvent("Web_Service",e.getMessage(),false);
        } catch (JSONException e) {
            ReportUtils.logMessagePair("MCD",e.getMessage());
            response.setStatus(new ResponseStatus(result,"error", ""));
            Analytics.sendNonInteractionEvent("Web_Service",e.getMessage(),false);
        } catch (IllegalStateException e) {
            ReportUtils.logMessagePair("MCD",e.getMessage());
            response.setStatus(new ResponseStatus(result,"error", ""));
            Analytics.sendNonInteractionEvent("General_Exception",e.getMessage(),false);
        } catch (IOException e) {
        	ReportUtils.logMessagePair("MCD",e.getMessage());
            response.setStatus(new ResponseStatus(result,"error", ""));
            Analytics.sendNonInteractionEvent("General_Exception",e.getMessage(),false);
        }

        return response;
    }

    /**
     * Sends the body to the url. If the token is rejected, the body is sent once more
     * with the current access token.
     */
    private ServiceResponse executeRequest(URL url, String key, String body, int authenticationType, boolean isRefreshAuthEligible) {
        // Offline devices get status 103 without any connection being opened.
        ServiceResponse responses = new ServiceResponse();
        int result = 0;
        

        HttpsURLConnection connection = null;

        if (!DeviceUtils.isNetworkConnected(context)) {

            responses.setStatus(new ResponseStatus(103,"error",context.getString(R.string.no_network)));
            return responses;
        }

        try {

            connection = openConnection(url, key, authenticationType, connection);

            result = sendRequest(body, connection);

            ReportUtils.logMessagePair("MCD","**** response code **** " + result);

            // Any code other than 200 is treated as an error, including 201. 204 is reported as
            // "no content".
            if (result != 200) {
              
                responses = parseErrorResponse(connection.getErrorStream(),connection.getResponseCode());
                // isSessionExpired is evaluated first and starts a token refresh on code 32, even
                // when the request is not eligible for a retry.
                if (isSessionExpired(responses) && isRefreshAuthEligible) {

                    // The body is the request's JSONObject text and is parsed as it is, so escaped
                    // quotes and backslashes in its values are kept. A body that is not a JSON
                    // object throws and ends as status 105.
                    JSONObject json = new JSONObject(body);

                    // Only the accessToken field of the body is replaced. Everything else is sent
                    // unchanged.
                    json.remove("accessToken");
                    json.putOpt("accessToken", SessionUtils.getAccessToken());

                    // Cleared so the first attempt's error does not remain in the result.
                    responses = new ServiceResponse();

                    if(DeviceUtils.isNetworkConnected(context))
                    {
                        // If reopening fails, no connection is left to query
                        connection = null;
                        connection = openConnection(url, key, authenticationType, null);
                        result = sendRequest(json.toString(), connection);
                        
                        // There is only one retry. A second rejection is returned as is, without
                        // checking for code 32 again.
                        if (result != 200) {
                           
                            responses = parseErrorResponse(connection.getErrorStream(),connection.getResponseCode());
                        } else {
                            responses = handleSuccess(responses, connection, result);
                        }
                    }
                    else
                    {
                        responses.setStatus(new ResponseStatus(103,"error",context.getString(R.string.no_network)));
                    }
                }
            } else {
                responses = handleSuccess(responses, connection, result);
            }

        } catch (final Exception e) {

            // Every exception ends up here, including interruption and JSON errors from the retry.
            ReportUtils.logMessagePair("MCD", "**** Response for exception**** " + e.getMessage());

            if (connection != null) {
                try {

                    // A connection that never got a response can throw again here, and the inner
                    // catch handles that.
                    result = connection.getResponseCode();
                    ReportUtils.logMessagePair("MCD","**** response code **** " + result);
                    if (result != 200) {
                       
                        responses = parseErrorResponse(connection.getErrorStream(),connection.getResponseCode());
                        // Returning from inside try still runs finally, so the connection is
                        // disconnected.
                        return responses;
                    }

                } catch (final Exception ex) {

                    ReportUtils.logMessagePair("MCD","**** Response for exception inner**** " + ex.getMessage());
                    Analytics.sendNonInteractionEvent("General_Exception",e.getMessage(),false);
                }
            }

            // When no error code can be read, every cause is reported as 105 with the connection
            // timeout message.
            responses.setData(null);
            responses.setStatus(new ResponseStatus(105,"error",context.getString(R.string.connection_timeout)));
            Analytics.sendNonInteractionEvent("Web_Service",e.getMessage(),false);

        } finally {

            // Only the most recently opened connection is disconnected.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return responses;
    }


    /**
     * Lines are joined without separators unless the request has retry enabled. So "a\nb" becomes
     * "ab", or "a\nb\n" with retry. The reader uses the platform's default charset.
     */
    private String readStream(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(inputStream), 4096);
        String line = null;
        StringBuilder sb = new StringBuilder();

        while ( (line = reader.readLine()) != null ) {
            sb.append(line);
            if (request != null && request.isRetryEnabled())
                sb.append("\n");
        }

        reader.close();

        return sb.toString();
    }

    /**
     * The incoming connection argument is ignored and replaced.
     */
    private HttpsURLConnection openConnection(URL url, String key, int authenticationType, HttpsURLConnection connection)
            throws IOException, InterruptedException, KeyManagementException, NoSuchAlgorithmException {

        // Interruption is checked before any network work starts.
        if (Thread.interrupted()) {
            throw new InterruptedException("Execution cancelled at (1)");
        }

        connection = (HttpsURLConnection) url.openConnection();
        // These are this class's 60 s limits, applied separately to connecting and to each read. A
        // slow response can therefore take longer than 60 s in total.
        connection.setReadTimeout(MAX_RESPONSE_TIMEOUT_MILLIS);
        connection.setConnectTimeout(MAX_RESPONSE_TIMEOUT_MILLIS);
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

        // Type 1 sends a POST with the key as the Authorization header. Type 2 sends a GET with a
        // bearer token. Any other value sets neither a method nor a header.
        if (authenticationType == 1) {

            SSLContext context = SSLContext.getInstance("TLS");
            // Passing null managers makes the TLS context use the platform's default key and trust
            // managers.
            context.init(null, null, new SecureRandom());
            connection.setSSLSocketFactory(context.getSocketFactory());

            connection.setRequestProperty("Authorization", key);
            connection.setRequestMethod("POST");
        } else if (authenticationType == 2) {

            connection.setRequestMethod("GET");
            // For type 2, the bearer value is request.getAccessToken(). The header is left out when that
            // value is blank.
            if (ReportUtils.isNotBlank(request.getAccessToken())) {
                connection.setRequestProperty("Authorization", "Bearer " + request.getAccessToken());
            }
        }

        connection.setDoInput(true);
        // These must be set before connect() in sendRequest, because a connected URLConnection
        // rejects them. Output stays off for the GET of type 2, as writing a body would turn it
        // into a POST.
        connection.setDoOutput(authenticationType != 2);

        return connection;
    }

    /**
     * Makes a call to fetch a new authorization token if the response reports an invalid token.
     */
    private boolean isSessionExpired(ServiceResponse responses) {
    	// This is not a pure check. Each call with code 32 starts a token refresh.
    	ErrorInfo error = responses.getStatus().getError();
        if (error != null) {
        	if (error.getCode() == 32) {    
                ReportUtils.refreshAuthToken(context);
                return true;
            }
        }
        return false;
    }


    /**
     * Parses the JSON String to the POJO defined in the request
     */
    private ServiceResponse parseResponseBody(final ServiceResponse response) {
        Object responseObject = null;

        if (response.getStatus().isSuccess()) {

            String resultStr = (String) response.getData();
            if(resultStr!=null) {
                // A body starting with a quote is treated as a JSON string that wraps JSON. It is
                // read as a JSON string, so "{\"id\":1}" becomes {"id":1} and escaped quotes and
                // backslashes inside values stay. The trim happens after the check, so leading
                // whitespace prevents unwrapping.
                if(resultStr.startsWith("\"")) {
                    resultStr = resultStr.trim();
                    resultStr = (String) GsonHelper.create().fromJson(resultStr, String.class);
                }
            }
            // A body that is empty after unwrapping, such as "", or a quoted body that is not a
            // JSON string, becomes status 101 "Request failed".
            if (TextUtils.isEmpty(resultStr)) {
                response.setData(null);
                response.setStatus(new ResponseStatus(101,"error", "Request failed"));
            } else {
                // The response class must be set on the request before execute.
                if (!request.getResponseClass().equals(String.class)) {

                    try {
                        // If parsing fails, the body becomes null and the status becomes 101
                        // "Invalid data.".
                        responseObject = GsonHelper.create().fromJson(resultStr, request.getResponseClass());
                    } catch (final Exception e) {
                        ReportUtils.logMessagePair("MCD", e.getMessage());
                    }
                    if (responseObject == null) {
                        response.setStatus(new ResponseStatus(101, "error", "Invalid data."));
                    }
                } else {
                    responseObject = resultStr;
                }

                response.setData(responseObject);
            }

        }
        return response;
    }


    /**
     * Sets up the HTTPS request based on the operation required
     */
    public ServiceResponse execute(final WebServiceRequest request) {
        
    	this.request =  request;

            URL url = null;
            // Preparing request
            try {
                // When the URL cannot be built, the error is only logged and url stays null.
                url = new URL(request.getUrl().trim());

            } catch (MalformedURLException e) {
                ReportUtils.logMessagePair("MCD",e.getMessage());
            } catch (Exception e) {
                ReportUtils.logMessagePair("MCD",e.getMessage());
            }


        ServiceResponse response = new ServiceResponse();

        // Only operations 5 and 6 are handled. Any other value, like 5, returns a new response
        // with no request sent.
        switch (request.getOperation()) {

            case 5: {
                // Nothing is sent; an empty response is returned.
            }
            break;
            case 6: {

                // Operation 6 needs a non-null body. The body is sent as its toString() and may be
                // retried once after a token rejection.
                if (request.getBody() != null) {

                    response = executeRequest(url, "AUTH_KEY_PLACEHOLDER",
                                                request.getBody().toString(), request.getAuthType(),
                                                true);
                }
            }
            break;
        }


        return response;
    }


    /**
     * The request's own timeout field is not read here, so this value is the one applied.
     */
    private static final int MAX_RESPONSE_TIMEOUT_MILLIS = 60 * 1000;
}
