/*
 * Stand-in for the hosted sign-in SDK's REST client (com.salesforce.androidsdk.d.c), which no registry
 * serves. The app only keeps it, so it only holds the user it was made for.
 */
package com.salesforce.androidsdk.d;

public class c {

    private final com.salesforce.androidsdk.a.a_2 account;

    public c(com.salesforce.androidsdk.a.a_2 account) {
        this.account = account;
    }
}
