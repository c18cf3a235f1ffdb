/*
 * Reports app usage to Google Analytics through one static Tracker that init builds from a
 * Context. Every other method reaches that tracker through getTracker, so init must run first or
 * those calls hit a null tracker. Screen views, events, timings and exception hits are built with
 * HitBuilders and sent on the shared tracker. Values set on the tracker itself, such as the user
 * id and screen name, carry over to later hits.
 */
package com.draravel.connecteddiagnostics.util;

import android.content.Context;

import com.draravel.connecteddiagnostics.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Analytics {

    /**
     * Null until init runs, and shared by every sender in this class.
     */
    private static Tracker tracker;
    private static GoogleAnalytics googleAnalytics;

    public static Tracker getTracker() {
        return tracker;
    }

    public static void init(Context context) {
        googleAnalytics = GoogleAnalytics.getInstance(context);
        tracker = googleAnalytics.newTracker("UA-00000000-0");
        tracker.enableExceptionReporting(true);
        tracker.setAppName(context.getString(R.string.app_name));
        // A stored non-blank user name becomes the user id before the first hit, so the startup
        // screen view already carries it.
        if (ReportUtils.isNotBlank(PreferenceStore.getStringOrEmpty("unameupdated"))) {
            setUserId(PreferenceStore.getStringOrEmpty("unameupdated"));
        }
        // Sent once per init call, with custom dimension 1 given a null value.
        tracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, null).build());
    }

    public static void setUserId(String id) {
        // "&uid" is the Measurement Protocol user-id parameter; set on the shared tracker, it
        // applies to every later hit.
        Analytics.getTracker().set("&uid", id);
    }

    public static void sendTiming(String category, long interval, String name, String label) {
        Analytics.getTracker().send(new HitBuilders.TimingBuilder()
                .setCategory(category)
                .setValue(interval)
                .setVariable(name)
                .setLabel(label)
                .build());
    }

    public static void sendEvent(String category, String action, int value, String screenName) {

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category)
        .setAction(action)
        .setValue(value)
        .setLabel(screenName);

        Analytics.getTracker().send(builder.build());
    }

    public static void sendNonInteractionEvent(String category, String action, boolean includeDemo) {

        Analytics.getTracker().send(new HitBuilders.ExceptionBuilder()
                .setDescription(category + ":" + action)
                .setFatal(includeDemo)
                .build());
    }

    public static void sendScreen(String userBundleName) {
        // The screen name stays on the shared tracker, so later events and timings report it as
        // well.
        Analytics.getTracker().setScreenName(userBundleName);
        Analytics.getTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }
}
