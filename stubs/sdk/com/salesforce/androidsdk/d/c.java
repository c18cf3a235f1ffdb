/*
 * Stand-in for the hosted sign-in SDK's REST client (com.salesforce.androidsdk.d.c), which no registry
 * serves. The app only keeps the client it is handed and never calls it, so the stand-in is empty.
 */
package com.salesforce.androidsdk.d;

public class c {
}
