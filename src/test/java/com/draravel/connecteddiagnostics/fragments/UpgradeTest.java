package com.draravel.connecteddiagnostics.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.AppTestBase;
import com.draravel.connecteddiagnostics.R;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * An app version the API no longer supports (error 34) brings up the critical upgrade screen.
 */
public class UpgradeTest extends AppTestBase {

    @Test
    public void unsupportedVersionShowsTheCriticalUpgrade() throws Exception {
        startApi();
        Activity nav = signOnWithCustomer("1002");
        chooseMenu(nav, R.string.settings);
        waitFor(() -> shownFragment(nav) instanceof SettingsFragment);
        nav.findViewById(R.id.feedback_layout).performClick();
        waitFor(() -> nav.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FeedbackDialog));
        FeedbackDialog feedback = (FeedbackDialog) nav.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FeedbackDialog).findFirst().get();
        ((EditText) feedback.getView().findViewById(R.id.et_feedback_question)).setText("Hello there");
        api.setMinimumVersion("V3.1");
        feedback.getView().findViewById(R.id.btnSend).performClick();

        waitFor(() -> shownFragment(nav) instanceof UpgradeFragment);
        assertEquals(nav.getString(R.string.upgrade_critical_text), ((TextView) nav.findViewById(R.id.tvUpdate)).getText().toString());
        assertEquals(View.GONE, nav.findViewById(R.id.btnNotNow).getVisibility());
        assertEquals(View.INVISIBLE, nav.findViewById(R.id.menu_icon).getVisibility());
        assertFalse(feedback.isAdded());

        nav.findViewById(R.id.btnUpgrade).performClick();
        Intent store = Shadows.shadowOf(nav).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().contains("id=com.draravel.connecteddiagnostics"));
        nav.onBackPressed();
        assertTrue(nav.isFinishing());
    }
}
