/*
 * Stand-in for the hosted sign-in SDK's HTTP access (com.salesforce.androidsdk.auth.a_2), which no registry
 * serves. The stand-in's sign-in calls are answered in process, so this only names the default access.
 */
package com.salesforce.androidsdk.auth;

public class a_2 {

    /** The default access. */
    public static final a_2 a_5 = new a_2();
}
