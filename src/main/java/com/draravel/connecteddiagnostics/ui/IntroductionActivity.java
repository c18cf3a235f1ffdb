/*
 * Shows the introduction screen by hosting IntroductionFragment, and builds the continue listener
 * that moves on to IntermediateLoginActivity.
 */
package com.draravel.connecteddiagnostics.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.core.BaseActivity;
import com.draravel.connecteddiagnostics.fragments.IntroductionFragment;
import com.draravel.connecteddiagnostics.util.PreferenceStore;

/**
 * This class is used to display introduction screen.
 */

public class IntroductionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.details_fragment_container);
		if (savedInstanceState == null) {
			 openFragment(IntroductionFragment.class, null, false, 1);
		}
	}

	public View.OnClickListener getContinueClickListener() {
		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent loginIntent = new Intent(
						IntroductionActivity.this,
						IntermediateLoginActivity.class);
				loginIntent.putExtra(
						"intent_is_from_intro", true);
				// Saving that the intro was seen makes SplashActivity send later launches straight
				// to IntermediateLoginActivity instead of back here.
				PreferenceStore.putBoolean(
						"is_intro_screen_enabled", true);
				startActivity(loginIntent);
			}
		};
		// A new listener object is built on each call, with nothing cached.
		return onClick;
	}
}
