/*
 * Runs after sign-in. On each resume it stores the org id as the current user name, copies any
 * saved default for that org into a one-time slot and turns off the login prompt. It then hands
 * off to NavigationActivity once a customer list exists. While that list is null or empty, the
 * activity stays on its progress bar.
 */
package com.draravel.connecteddiagnostics.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.session.SessionUtils;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.draravel.connecteddiagnostics.util.ReportUtils;
import com.salesforce.androidsdk.d.c;
import com.salesforce.androidsdk.ui.e;

import java.util.ArrayList;

public class LoadingActivity extends e {

    private ProgressBar progressBar;
    c client;

    /**
     * Stores the client handed over by the base activity.
     */
    @Override
    public void a(c client) {
        this.client = client;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_layout);

        progressBar = (ProgressBar) findViewById(R.id.pbLoading);
    }

    @Override
    public void onResume() {
        super.onResume();

        PreferenceStore.putBoolean("is_demo", false);
        PreferenceStore.putString("unameupdated", SessionUtils.getOrgId());
        String savedDefault = PreferenceStore.getStringOrEmpty(SessionUtils.getOrgId() + "setAsDefault");
        if (ReportUtils.isNotBlank(savedDefault)) {
            // The key is built from the value just written, so for org id X the value under
            // XsetAsDefault is copied to XsetOnlyOnce, which NavigationActivity checks.
            PreferenceStore.putString(PreferenceStore.getStringOrEmpty("unameupdated") + "setOnlyOnce",
                    savedDefault);
        }
        SessionUtils.disableLoginPrompt();
        navigateWhenReady();
    }

    /**
     * Opens the navigation screen once the customer list is available.
     * */
    private void navigateWhenReady() {
        ArrayList<String> customers = SessionUtils.getCustomerSkList();
        // With no customers nothing happens; in this code the check runs again only on the next
        // onResume.
        if (customers == null || customers.isEmpty())
            return;
        Intent intentLoadingActivity = new Intent(LoadingActivity.this, NavigationActivity.class);
        intentLoadingActivity.putExtra("intent_is_from_loading_activity", true);
        // NEW_TASK with CLEAR_TASK empties the task, so Back from the navigation screen cannot
        // return to this loading screen.
        intentLoadingActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intentLoadingActivity);
        // Zero animation resources make the switch instant.
        overridePendingTransition(0, 0);
        progressBar.setVisibility(View.GONE);
        finish();
    }
}
