/*
 * Signs on with customer 1002 against the stub API and waits until the equipment table holds rows,
 * so the cache is not empty to begin with. It then chooses logout from the menu. The test checks
 * the finished navigation, the login intent, that every table in DatabaseHelper.TABLES is empty,
 * the cleared preferences and the missing current user.
 */
package com.draravel.connecteddiagnostics.util;

import android.app.Activity;
import android.content.Intent;

import com.draravel.connecteddiagnostics.AppTestBase;
import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.data.base.DatabaseManager;
import com.draravel.connecteddiagnostics.data.helper.DatabaseHelper;
import com.draravel.connecteddiagnostics.session.SessionUtils;
import com.draravel.connecteddiagnostics.ui.IntermediateLoginActivity;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Logout from the menu: the cached tables and the session preferences are cleared, the user is
 * signed out, and the intermediate login comes back.
 */
public class LogoutTest extends AppTestBase {

    private static long rows(String table) {
        // Rows are counted through DatabaseManager.database, the same handle the app's tables are
        // read from.
        return android.database.DatabaseUtils.queryNumEntries(DatabaseManager.database, table);
    }

    @Test
    public void logoutClearsTheSessionAndReturnsToLogin() throws Exception {
        startApi();
        Activity nav = signOnWithCustomer("1002");
        // Without this wait, the emptiness checks after logout could pass on tables that were
        // never filled.
        waitFor(() -> rows("RegisteredEquipment") > 0);

        chooseMenu(nav, R.string.logout);
        assertTrue(nav.isFinishing());
        Intent login = Shadows.shadowOf(nav).getNextStartedActivity();
        assertEquals(IntermediateLoginActivity.class.getName(), login.getComponent().getClassName());
        // The default here is true, so this check passes only when the extra is present and false.
        assertFalse(login.getBooleanExtra("intent_is_from_intro", true));
        for (String table : DatabaseHelper.TABLES) {
            assertEquals(table, 0, rows(table));
        }
        assertEquals("", PreferenceStore.getStringOrEmpty("unameupdated"));
        assertEquals("", PreferenceStore.getStringOrEmpty("customerNameupdatted"));
        assertEquals("", PreferenceStore.getStringOrEmpty("org-0001setOnlyOnce"));
        assertNull(SessionUtils.getCurrentUser());
    }
}
