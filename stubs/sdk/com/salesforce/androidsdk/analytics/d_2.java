/*
 * Stand-in for the hosted sign-in SDK's analytics manager (com.salesforce.androidsdk.analytics.d_2), which
 * no registry serves. Own code: one switch per user, logged when set.
 */
package com.salesforce.androidsdk.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class d_2 {

    private static final Map<String, d_2> INSTANCES = new HashMap<>();

    private final String userId;
    private boolean enabled = true;

    private d_2(String userId) {
        this.userId = userId;
    }

    /** The manager of the given user. */
    public static synchronized d_2 a(com.salesforce.androidsdk.a.a_2 account) {
        d_2 manager = INSTANCES.get(account.d());
        if (manager == null) {
            manager = new d_2(account.d());
            INSTANCES.put(account.d(), manager);
        }
        return manager;
    }

    /** Turns the SDK's own analytics for the user on or off. */
    public void a(boolean enabled) {
        this.enabled = enabled;
        Log.i("SignInAnalytics", "analytics " + (enabled ? "enabled" : "disabled") + " for " + userId);
    }
}
