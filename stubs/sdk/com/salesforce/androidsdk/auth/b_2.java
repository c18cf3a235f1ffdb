/*
 * Stand-in for the hosted sign-in SDK's OAuth calls (com.salesforce.androidsdk.auth.b_2), which no registry
 * serves. Own code, answered from the signed-in user's settings (stubs/sdk/signin-user.properties): the
 * token refresh hands out the next token pair, the identity call returns the user's attributes.
 */
package com.salesforce.androidsdk.auth;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class b_2 {

    /** Tokens returned by a refresh. */
    public static class c {
        public final String a;
        public final String b;

        c(String accessToken, String refreshToken) {
            a = accessToken;
            b = refreshToken;
        }
    }

    /** A refresh the server refused. */
    public static class b_3 extends Exception {
        b_3(String message) {
            super(message);
        }
    }

    /** Answer of the identity call. */
    public static class a_2 {
        /** The user's custom attributes. */
        public JSONObject j;
    }

    /**
     * Refreshes the tokens: the refresh token of pair n gives pair n+1 of the settings. An unknown
     * refresh token, the last one, or another client or login server is refused.
     */
    public static c a(com.salesforce.androidsdk.auth.a_2 access, URI loginServer, String clientId,
                      String refreshToken) throws b_3, IOException {
        Properties settings = com.salesforce.androidsdk.b.a_2.userSettings();
        if (!settings.getProperty("login.url").equals(String.valueOf(loginServer))) {
            throw new IOException("Unknown login server " + loginServer);
        }
        List<String> accessTokens = Arrays.asList(settings.getProperty("access.tokens").split(","));
        List<String> refreshTokens = Arrays.asList(settings.getProperty("refresh.tokens").split(","));
        int index = refreshTokens.indexOf(refreshToken);
        if (!settings.getProperty("client.id").equals(clientId) || index < 0 || index + 1 >= refreshTokens.size()) {
            throw new b_3("invalid_grant");
        }
        c tokens = new c(accessTokens.get(index + 1), refreshTokens.get(index + 1));
        com.salesforce.androidsdk.a.b_2.a().setTokens(tokens.a, tokens.b);
        return tokens;
    }

    /**
     * Identity call: the attributes ("attr." keys of the settings) of the user whose id ends the
     * given id URL, for one of that user's access tokens.
     */
    public static a_2 a(com.salesforce.androidsdk.auth.a_2 access, String idUrl, String authToken) throws IOException {
        Properties settings = com.salesforce.androidsdk.b.a_2.userSettings();
        List<String> accessTokens = Arrays.asList(settings.getProperty("access.tokens").split(","));
        if (idUrl == null || !idUrl.endsWith(settings.getProperty("user.id")) || !accessTokens.contains(authToken)) {
            throw new IOException("Identity call refused");
        }
        a_2 identity = new a_2();
        identity.j = new JSONObject();
        try {
            for (String key : settings.stringPropertyNames()) {
                if (key.startsWith("attr.")) {
                    identity.j.put(key.substring("attr.".length()), settings.getProperty(key));
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return identity;
    }
}
