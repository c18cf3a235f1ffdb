package com.draravel.connecteddiagnostics.util;

import android.content.Context;

import com.draravel.connecteddiagnostics.R;

public class Analytics {

    /**
     * Both fields are assigned only by init. Until then getTracker returns null, and every send
     * method throws NullPointerException.
     */
    private static com.google.android.gms.b.i tracker;
    private static com.google.android.gms.b.e googleAnalytics;

    public static com.google.android.gms.b.i getTracker() {
        return tracker;
    }

    public static void init(Context context) {
        googleAnalytics = com.google.android.gms.b.e.a(context);
        tracker = googleAnalytics.a("UA-00000000-0");
        tracker.a(true);
        tracker.b(context.getString(R.string.app_name));
        // The user id is set only when the stored "unameupdated" value is non-blank.
        if (ReportUtils.isNotBlank(PreferenceStore.getStringOrEmpty("unameupdated"))) {
            setUserId(PreferenceStore.getStringOrEmpty("unameupdated"));
        }
        tracker.a(new com.google.android.gms.b.f.d().a(1, null).a());
    }

    public static void setUserId(String id) {
        Analytics.getTracker().a("&uid", id);
    }

    public static void sendTiming(String category, long interval, String name, String label) {
        Analytics.getTracker().a(new com.google.android.gms.b.f.e()
                .b(category)
                .a(interval)
                .a(name)
                .c(label)
                .a());
    }

    public static void sendEvent(String category, String action, int value, String screenName) {

        com.google.android.gms.b.f.a builder = new com.google.android.gms.b.f.a();
        builder.b(category)
        .a(action)
        .a(value)
        .c(screenName);

        Analytics.getTracker().a(builder.a());
    }

    public static void sendNonInteractionEvent(String category, String action, boolean includeDemo) {

        Analytics.getTracker().a(new com.google.android.gms.b.f.b()
                .a(category + ":" + action)
                .a(includeDemo)
                .a());
    }

    public static void sendScreen(String userBundleName) {
        // The screen name stays set on the shared tracker, so later hits carry it until another
        // screen is sent.
        Analytics.getTracker().a(userBundleName);
        Analytics.getTracker().a(new com.google.android.gms.b.f.d().a());
    }
}
