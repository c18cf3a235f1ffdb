package com.draravel.connecteddiagnostics.session;

import com.draravel.connecteddiagnostics.crypto.EncryptionHelper;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.draravel.connecteddiagnostics.util.ReportUtils;

import org.json.JSONObject;

/**
 * Fetches the customer list for the current user on a background thread
 * and stores it, encrypted, in preferences.
 */
public class CustomerListLoader extends Thread {

    /**
     * Runs on its own thread. The result reaches other code only through preferences.
     */
    @Override
    public void run() {

        // Stays null unless the query below succeeds.
        com.salesforce.androidsdk.auth.b_2.a_2 identity = null;
        String customerListString = null;

        try {
            // Query with the user id and the access token of the current user.

            if (ReportUtils.isNotBlank(SessionUtils.getUserId()) && ReportUtils.isNotBlank(SessionUtils.getAccessToken()))
            {
                identity = com.salesforce.androidsdk.auth.b_2.a(com.salesforce.androidsdk.auth.a_2.a_5,
                        SessionUtils.getUserId(), SessionUtils.getAccessToken());
            }

        } catch (Exception e) {

            // Failures are only logged. Nothing is written, so any previously stored list is kept.
            ReportUtils.logMessagePair("MCD", e.getMessage());
        }

        if (identity != null && identity.j != null) {

            JSONObject customerListObj = identity.j;
            // optString returns "" when the key is missing, and the blank check below then skips
            // the write.
            customerListString = customerListObj.optString("customerList");
        }

        if (ReportUtils.isNotBlank(customerListString))
        {
            // Stored encrypted under the key that SessionUtils.getCustomerSkList reads.
            PreferenceStore.putString("customerSK_String", EncryptionHelper.encryptForStorage(customerListString));
        }
    }
}
