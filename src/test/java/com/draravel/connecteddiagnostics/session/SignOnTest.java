/*
 * Checks sign-on and token handling against the stub API that startApi starts. A sign-on that
 * reaches navigation stores the user name and the customer list. A counts request sent with a
 * stale access token still succeeds and stores a new token pair. When the stored refresh token is
 * one the refresh step refuses, the same request fails, the session is cleared and the
 * intermediate login is started. Both token tests go through countsWithStaleToken, which seeds the
 * encrypted preferences right before the request, so the API must be started first.
 */
package com.draravel.connecteddiagnostics.session;

import android.app.Activity;

import com.draravel.connecteddiagnostics.AppTestBase;
import com.draravel.connecteddiagnostics.controllers.EquipmentStatusController;
import com.draravel.connecteddiagnostics.crypto.EncryptionHelper;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.ui.IntermediateLoginActivity;
import com.draravel.connecteddiagnostics.ui.LoadingActivity;
import com.draravel.connecteddiagnostics.ui.NavigationActivity;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.draravel.connecteddiagnostics.util.ReportUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SignOnTest extends AppTestBase {

    /**
     * Tokens are stored encrypted, so this decrypts the stored preference before the assertions
     * compare plain values.
     */
    private static String stored(String key) {
        return EncryptionHelper.decryptForStorage(PreferenceStore.getStringOrEmpty(key));
    }

    /** The tab counts request of the equipment status screen, with a token the server no longer takes. */
    private static ServiceResponse countsWithStaleToken(Activity activity) {
        // The customer id and the stale token are written in the same encrypted form that stored()
        // reads back.
        PreferenceStore.putString("org-0001setOnlyOnce", EncryptionHelper.encryptForStorage("1001"));
        PreferenceStore.putString("sfAccessToken", EncryptionHelper.encryptForStorage("stale"));
        // Only the first response of the returned list is used. The filter, sort and status
        // arguments are those of the status screen's count request.
        return call(activity, EquipmentStatusController.class, "getCounts", ReportUtils.buildFilterList("1"),
                "priority", "", "2", ReportUtils.buildStatusFilterList("ALL")).get(0);
    }

    @Test
    public void signOnStoresOrgIdAndCustomerList() throws Exception {
        startApi();
        assertTrue(signOn() instanceof NavigationActivity);
        assertEquals("org-0001", PreferenceStore.getStringOrEmpty("unameupdated"));
        assertEquals(Arrays.asList("1001", "1002"), SessionUtils.getCustomerSkList());
    }

    @Test
    public void expiredTokenIsRefreshedAndTheNewTokensStored() throws Exception {
        startApi();
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Success means the stale token was replaced and the request went through; the new pair is
        // then read back from storage.
        assertTrue(countsWithStaleToken(loading).getStatus().isSuccess());
        assertEquals("access-0002", stored("sfAccessToken"));
        assertEquals("refresh-0002", stored("sfRefreshToken"));
    }

    @Test
    public void refusedRefreshLogsOut() throws Exception {
        startApi();
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Overriding the refresh token makes the refresh fail, so the same counts request ends in
        // a logout instead.
        PreferenceStore.putString("sfRefreshToken", EncryptionHelper.encryptForStorage("refresh-0003"));
        assertFalse(countsWithStaleToken(loading).getStatus().isSuccess());
        // Logout leaves the user name empty and no current user. The next activity the loading
        // screen started is the intermediate login.
        assertEquals("", PreferenceStore.getStringOrEmpty("unameupdated"));
        assertNull(SessionUtils.getCurrentUser());
        assertEquals(IntermediateLoginActivity.class.getName(),
                Shadows.shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
    }
}
