/*
 * Stand-in for the hosted sign-in SDK's analytics manager (com.salesforce.androidsdk.analytics.d_2), which
 * no registry serves. Own code: the SDK sends no analytics here, so the manager of a user only logs
 * the switch the app sets.
 */
package com.salesforce.androidsdk.analytics;

import android.util.Log;

public class d_2 {

    private final String userId;

    private d_2(String userId) {
        this.userId = userId;
    }

    /** The manager of the given user. */
    public static d_2 a(com.salesforce.androidsdk.a.a_2 account) {
        return new d_2(account.d());
    }

    /** Turns the SDK's own analytics for the user on or off. */
    public void a(boolean enabled) {
        Log.i("SignInAnalytics", "analytics " + (enabled ? "enabled" : "disabled") + " for " + userId);
    }
}
