/*
 * Stand-in for the analytics SDK's entry class (com.google.android.gms.b.e), which cannot be had here.
 * Own code: hands out one tracker per tracking id.
 */
package com.google.android.gms.b;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class e {

    private static e instance;

    private final Map<String, i> trackers = new HashMap<>();

    public static synchronized e a(Context context) {
        if (instance == null) {
            instance = new e();
        }
        return instance;
    }

    /** The tracker for the tracking id. */
    public synchronized i a(String trackingId) {
        i tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new i(trackingId);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }
}
