/*
 * Stand-in for the hosted sign-in SDK's base activity (com.salesforce.androidsdk.ui.e), which no registry
 * serves. Own code: there is no login page; on resume, when nobody is signed in, the user of
 * stubs/sdk/signin-user.properties is signed in and the identity call's attributes are stored as the
 * user's settings; then the subclass gets a client.
 */
package com.salesforce.androidsdk.ui;

import android.app.Activity;
import android.util.Log;

import com.salesforce.androidsdk.d.c;

import java.io.IOException;

public abstract class e extends Activity {

    /** Receives the client once a user is signed in. */
    public abstract void a(c client);

    @Override
    protected void onResume() {
        super.onResume();
        com.salesforce.androidsdk.b.a_2 sdk = com.salesforce.androidsdk.b.a_2.a();
        com.salesforce.androidsdk.a.a_2 user = sdk.o().b();
        if (user == null) {
            user = sdk.o().signIn(com.salesforce.androidsdk.b.a_2.userSettings());
            try {
                sdk.p().put(user, com.salesforce.androidsdk.auth.b_2.a(com.salesforce.androidsdk.auth.a_2.a_5,
                        user.d(), user.a()).j);
            } catch (IOException ex) {
                Log.w("SignIn", "identity call failed", ex);
            }
        }
        a(new c());
    }
}
