package com.draravel.connecteddiagnostics.ui;

import android.app.Activity;

import com.draravel.connecteddiagnostics.AppTestBase;
import com.draravel.connecteddiagnostics.util.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    private Activity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        return next(splash);
    }

    @Test
    public void firstRunRoutesToTerms() {
        assertTrue(launch() instanceof TermsAndConditionActivity);
    }

    @Test
    public void acceptedTermsWithoutUserRouteToIntroduction() {
        PreferenceStore.putString("version", "3");
        PreferenceStore.putBoolean("is_terms_accepted_v2", true);
        assertTrue(launch() instanceof IntroductionActivity);
    }
}
