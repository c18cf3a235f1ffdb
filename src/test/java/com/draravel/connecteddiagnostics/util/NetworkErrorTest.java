/*
 * Drives the navigation screen's error banner. A search whose base URL is moved under /retired
 * shows the server banner. The same search with no active network shows the no-network banner
 * while the search screen stays shown. The second test calls ReportUtils.showNetworkError directly
 * with built responses to map each status code to its banner title, and checks the toast a 400
 * produces.
 */
package com.draravel.connecteddiagnostics.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.AppTestBase;
import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.fragments.SearchFragment;
import com.draravel.connecteddiagnostics.model.ErrorInfo;
import com.draravel.connecteddiagnostics.model.ResponseStatus;
import com.draravel.connecteddiagnostics.model.ServiceResponse;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * What a user sees when a search meets no network or a server error, and the banner each status
 * code gets.
 */
public class NetworkErrorTest extends AppTestBase {

    /**
     * Set by each test after sign-on and read by the lambda inside waitForBanner.
     */
    private Activity nav;

    private void waitForBanner(int titleRes) {
        // The banner must be visible and carry the expected title, since visibility alone would
        // also match a banner left from an earlier error.
        waitFor(() -> nav.findViewById(R.id.rlErrorLayout).getVisibility() == View.VISIBLE
                && nav.getString(titleRes).equals(((TextView) nav.findViewById(R.id.tvErrorTitle)).getText().toString()));
    }

    @Test
    public void failedSearchShowsTheServerOrTheNoNetworkBanner() throws Exception {
        startApi();
        nav = signOnWithCustomer("1002");
        nav.findViewById(R.id.ivSearch).performClick();
        waitFor(() -> shownFragment(nav) instanceof SearchFragment);
        ((AutoCompleteTextView) nav.findViewById(R.id.etSearch)).setText("RT-2");
        // Moving the stored base URL under /retired makes the search request fail at the server,
        // which gives the server-unavailable banner.
        PreferenceStore.putString("apiBaseUrl", api.getBaseUrl() + "/retired");
        nav.findViewById(R.id.rlSearchButton).performClick();
        waitForBanner(R.string.server_unavailable);

        // With no active network the same search gives the no-network banner, and the search
        // screen stays in front.
        Shadows.shadowOf((ConnectivityManager) nav.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        nav.findViewById(R.id.rlSearchButton).performClick();
        waitForBanner(R.string.no_network);
        assertTrue(shownFragment(nav) instanceof SearchFragment);
    }

    /** 103 no network, 105 timeout, 400 the server's toast, anything else the server banner. */
    @Test
    public void eachStatusGetsItsBanner() throws Exception {
        startApi();
        nav = signOnWithCustomer("1002");
        int[][] cases = {{103, R.string.no_network}, {105, R.string.connection_timeout},
                {400, R.string.server_unavailable}, {500, R.string.server_unavailable}};
        for (int[] c : cases) {
            // Only the 400 case carries the description text. Its error info holds code 15 and the
            // same text, which is the toast checked after the loop.
            ResponseStatus status = new ResponseStatus(c[0], "error", c[0] == 400 ? "Unknown grouping" : "");
            status.setError(new ErrorInfo(15, "Unknown grouping"));
            ServiceResponse response = new ServiceResponse();
            response.setStatus(status);
            ReportUtils.showNetworkError(nav, response);
            // Each call rewrites the banner, so every case checks the title its own code produced.
            assertEquals(nav.getString(c[1]), ((TextView) nav.findViewById(R.id.tvErrorTitle)).getText().toString());
        }
        assertEquals("Unknown grouping", ShadowToast.getTextOfLatestToast());
    }
}
