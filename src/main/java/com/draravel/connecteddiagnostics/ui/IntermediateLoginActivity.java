/*
 * Hosts the intermediate login screen. It inflates the drawer layout and, on a fresh start only,
 * opens IntermediateLoginFragment with an intent_is_from_intro flag.
 */
package com.draravel.connecteddiagnostics.ui;

import android.content.res.Configuration;
import android.os.Bundle;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.core.BaseActivity;
import com.draravel.connecteddiagnostics.fragments.IntermediateLoginFragment;

public class IntermediateLoginActivity extends BaseActivity {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_layout);

        Bundle argBundle = new Bundle();
        // The flag defaults to true and only becomes false when the launching intent explicitly
        // carries false, as SplashActivity sends; a missing extra counts as true.
        argBundle.putBoolean("intent_is_from_intro", true);
        if (getIntent() != null && !getIntent().getBooleanExtra("intent_is_from_intro", true)) {
            argBundle.putBoolean("intent_is_from_intro", false);
        }
        // Skipped on recreation, so a restored fragment is not opened a second time.
        if (savedInstanceState == null) {
            openFragment(IntermediateLoginFragment.class, argBundle, false, 1);
        }
    }
}
