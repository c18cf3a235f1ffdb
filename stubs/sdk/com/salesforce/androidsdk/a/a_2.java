/*
 * Stand-in for the hosted sign-in SDK's user account (com.salesforce.androidsdk.a.a_2), which no registry
 * serves. Own code: the signed-in user's values, read by the app under the letter names it calls.
 */
package com.salesforce.androidsdk.a;

public class a_2 {

    private final String userId;
    private final String orgId;
    private final String firstName;
    private final String lastName;
    private final String authToken;
    private final String refreshToken;
    private final String instanceUrl;

    public a_2(String userId, String orgId, String firstName, String lastName, String authToken,
               String refreshToken, String instanceUrl) {
        this.userId = userId;
        this.orgId = orgId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.authToken = authToken;
        this.refreshToken = refreshToken;
        this.instanceUrl = instanceUrl;
    }

    /** Access token. */
    public String a() {
        return authToken;
    }

    /** Refresh token. */
    public String b() {
        return refreshToken;
    }

    /** User id. */
    public String d() {
        return userId;
    }

    /** Org id. */
    public String h() {
        return orgId;
    }

    /** First name. */
    public String m() {
        return firstName;
    }

    /** Last name. */
    public String o() {
        return lastName;
    }

    public String getInstanceUrl() {
        return instanceUrl;
    }
}
