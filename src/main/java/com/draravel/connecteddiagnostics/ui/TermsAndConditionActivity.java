/*
 * Hosts TermsOfServiceFragment as the terms screen that SplashActivity opens until terms are
 * accepted.
 */
package com.draravel.connecteddiagnostics.ui;

import android.os.Bundle;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.core.BaseActivity;
import com.draravel.connecteddiagnostics.fragments.TermsOfServiceFragment;
import com.draravel.connecteddiagnostics.util.PreferenceStore;

/**
 * This Activity is used to display the terms of service.
 */
public class TermsAndConditionActivity extends BaseActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Backing out counts as declining: acceptance is reset to false and the process exits with
        // status 1, so the next launch shows the terms again.
        PreferenceStore.putBoolean("is_terms_accepted_v2", false);
        System.exit(1);

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.details_fragment_container);
        openFragment(TermsOfServiceFragment.class, null);
    }
}
