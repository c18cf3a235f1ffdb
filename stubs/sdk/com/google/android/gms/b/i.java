/*
 * Stand-in for the analytics SDK's tracker (com.google.android.gms.b.i), which cannot be had here.
 * Own code: keeps the fields set on it and logs every hit sent, with those fields.
 */
package com.google.android.gms.b;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class i {

    private final Map<String, String> fields = new LinkedHashMap<>();

    i(String trackingId) {
        fields.put("trackingId", trackingId);
    }

    /** Turns exception reporting on or off. */
    public void a(boolean enabled) {
        fields.put("exceptionReporting", String.valueOf(enabled));
    }

    /** Sets the app name. */
    public void b(String appName) {
        fields.put("appName", appName);
    }

    /** Sets a field sent with every later hit. */
    public void a(String key, String value) {
        fields.put(key, value);
    }

    /** Sets the screen name. */
    public void a(String screenName) {
        fields.put("screenName", screenName);
    }

    /** Sends a hit. */
    public void a(Map<String, String> hit) {
        Map<String, String> sent = new LinkedHashMap<>(fields);
        sent.putAll(hit);
        Log.i("Analytics", "hit " + sent);
    }
}
