/*
 * Splash screen that waits a short delay once visible, then picks the next screen. When the stored
 * version is blank or equal to 2, it first writes 3, resets both database managers, deletes the
 * old files and reopens them. After that migration it restarts to login if terms were already
 * accepted. Otherwise it routes to terms, introduction, intermediate login or navigation based on
 * stored preferences, then finishes itself.
 */
package com.draravel.connecteddiagnostics.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.data.base.DatabaseManager;
import com.draravel.connecteddiagnostics.data.base.LocalizedDatabaseManager;
import com.draravel.connecteddiagnostics.data.helper.DatabaseHelper;
import com.draravel.connecteddiagnostics.core.BaseActivity;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.draravel.connecteddiagnostics.util.ReportUtils;

import java.io.File;

/**
 * This class used for splash screen.
 */

public class SplashActivity extends BaseActivity {
    /**
     * Read once in onCreate; routing uses this cached value, while the migration step reads the
     * preference again.
     */
    private boolean termsAccepted;
    /**
     * Used as both duration and tick interval, so the timer simply waits once and onFinish does
     * the work.
     */
    private final int splashDelayMs = 500;
    private CountDownTimer splashTimer;

    /**
     * Started on resume unless one is already running; onStop cancels it, so routing never runs
     * while the screen is hidden and runs once.
     */
    private void startSplashTimer() {
        splashTimer = new CountDownTimer(splashDelayMs, splashDelayMs) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                routeToNextScreen();

            }
        }.start();
    }

    /**
     * Removes the old database files.
     */
    private void deleteOldDatabases() {
        // The prefix already ends in slashes and File.separator adds another; java.io.File
        // collapses repeated separators. A false result from delete on an absent file is ignored.
        File databaseFile = new File("//data////data//com.draravel.connecteddiagnostics//databases//" + File.separator
                + DatabaseHelper.DATABASE_NAME_NEW);
        databaseFile.delete();
        databaseFile = new File("//data////data//com.draravel.connecteddiagnostics//databases//" + File.separator
                + DatabaseHelper.DEMO_DATABASE_NAME_NEW + ".db");
        databaseFile.delete();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialised before any preference read, since the read just below and routing depend on
        // it.
        PreferenceStore.init(this.getApplicationContext());
        termsAccepted = PreferenceStore.getBooleanOrDefault("is_terms_accepted_v2",
                false);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The null check stops a second resume without a stop in between from starting another
        // timer.
        if (splashTimer == null)
            startSplashTimer();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Cancelling here means a splash hidden mid-wait routes only after it resumes with a fresh
        // timer.
        if (splashTimer != null) {
            splashTimer.cancel();
            splashTimer = null;
        }
        super.onStop();

    }

    protected void routeToNextScreen() {
        // Migration runs when version is blank or exactly 2; stored 3 skips it, and since it
        // writes 3 it runs only once.
        if (!ReportUtils.isNotBlank(PreferenceStore
                .getStringOrEmpty("version"))
                || (ReportUtils.isNotBlank(PreferenceStore
                .getStringOrEmpty("version")) && PreferenceStore
                .getStringOrEmpty("version")
                .equals("2"))) {
            PreferenceStore.putString("version",
                    "3");
            // Managers are reset before the files go, so the getInstance calls below create new
            // instances instead of reusing old ones.
            DatabaseManager.resetInstance();
            LocalizedDatabaseManager.resetInstance();
            // Remove the old database files, then load the new ones and restart.
            deleteOldDatabases();
            DatabaseManager.getInstance(this, "//data////data//com.draravel.connecteddiagnostics//databases//");
            LocalizedDatabaseManager.getInstance(this, "//data////data//com.draravel.connecteddiagnostics//databases//");
            boolean isTermAccepted = PreferenceStore.getBooleanOrDefault(
                    "is_terms_accepted_v2", false);
            // With terms accepted the app restarts at login and this method stops here; otherwise
            // routing continues below.
            if (isTermAccepted) {
                ReportUtils.restartToLogin(this);
                return;
            }
        }
        String currentUser = PreferenceStore.getString("unameupdated", "");
        Intent intentToLaunch;
        // For example, with terms accepted, no saved user and the intro already seen,
        // IntermediateLoginActivity opens with intent_is_from_intro false.
        if (termsAccepted) {
            if (ReportUtils.isNotBlank(currentUser)) {
                intentToLaunch = new Intent(this, NavigationActivity.class);
            } else {
                if (PreferenceStore.getBooleanOrDefault("is_intro_screen_enabled",
                        false)) {
                    intentToLaunch = new Intent(this, IntermediateLoginActivity.class);
                    intentToLaunch.putExtra("intent_is_from_intro", false);
                } else {
                    intentToLaunch = new Intent(this, IntroductionActivity.class);
                }
            }
        } else {
            intentToLaunch = new Intent(this, TermsAndConditionActivity.class);
        }
        intentToLaunch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentToLaunch);
        overridePendingTransition(R.anim.splash_in_anim, R.anim.splash_out_anim);
        finish();
    }

}
