/*
 * Opens settings for customer 1002 and checks the account, version, release date and inactive time
 * shown. It then picks a new inactive time in the dialog and checks that the next equipment count
 * request sends it. openSettings sets the nav field, which text reads through.
 */
package com.draravel.connecteddiagnostics.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.AppTestBase;
import com.draravel.connecteddiagnostics.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Settings: account, version, release date and the inactive time sent with the next requests
 * (its About and Terms links: StartTest; its Feedback link: FeedbackTest).
 */
public class SettingsTest extends AppTestBase {

    private Activity nav;

    private Activity openSettings() throws Exception {
        startApi();
        nav = signOnWithCustomer("1002");
        chooseMenu(nav, R.string.settings);
        waitFor(() -> shownFragment(nav) instanceof SettingsFragment);
        return nav;
    }

    private String text(int id) {
        return ((TextView) nav.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsShowTheAccountAndSendTheChosenInactiveTime() throws Exception {
        openSettings();
        assertEquals("org-0001", text(R.id.account_name));
        assertEquals("Version 3.0.3", text(R.id.app_version));
        assertEquals(nav.getString(R.string.release_date), text(R.id.release_date));
        // Three weeks is the inactive time shown before any change.
        assertEquals("3 weeks", text(R.id.inactive_time_val));

        nav.findViewById(R.id.inactive_time_layout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.one_week).performClick();
        dialog.findViewById(R.id.save_button).performClick();
        // The save button also closes the dialog.
        assertFalse(dialog.isShowing());
        assertEquals("1 week", text(R.id.inactive_time_val));

        // The count taken first lets the wait below see the new request sent when the user returns
        // to diagnostics.
        int before = api.getRequests("/equipment/count").size();
        chooseMenu(nav, R.string.diagnostics);
        waitFor(() -> api.getRequests("/equipment/count").size() > before);
        List<JsonObject> counts = api.getRequests("/equipment/count");
        // One week is sent as "7" in activeEquipmentDuration.
        assertEquals("7", counts.get(counts.size() - 1).get("activeEquipmentDuration").getAsString());
    }
}
