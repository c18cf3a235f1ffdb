/*
 * Drives the tablet search screen through the fake web API. openSearch signs on as customer 1001
 * and opens SearchFragmentTab. Each test then taps views and checks the stored filters, the body
 * of the last /equipments request or the result list. The activity and priority rows sit inline on
 * this screen, yet they fill the same preference and request fields.
 */
package com.draravel.connecteddiagnostics.fragments;

import android.app.Activity;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.draravel.connecteddiagnostics.AppTestBase;
import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Search on a tablet: the filters are inline, and a suggestion runs the search.
 */
@Config(qualifiers = "sw600dp-w600dp-h960dp")
public class SearchTabTest extends AppTestBase {

    /**
     * Each test calls this before any view lookup. It starts the fake API and returns the activity
     * once the tab's search fragment is shown.
     */
    private Activity openSearch() throws Exception {
        startApi();
        Activity nav = signOnWithCustomer("1001");
        nav.findViewById(R.id.ivSearchTab).performClick();
        waitFor(() -> shownFragment(nav) instanceof SearchFragmentTab);
        return nav;
    }

    @Test
    public void inlineFiltersReachTheRequestAndKeepOneActivity() throws Exception {
        Activity nav = openSearch();
        // Tapping inactive and then active must leave only active checked, so the two activity
        // choices exclude each other; statusList ["1"] in the request below is that active choice.
        nav.findViewById(R.id.inactive_filter).performClick();
        nav.findViewById(R.id.active_filter).performClick();
        assertTrue("the last activity stays chosen", ((CheckBox) nav.findViewById(R.id.cb_active)).isChecked());
        for (int row : new int[]{R.id.rlStopFilter, R.id.rlInformationFilter, R.id.rlOKFilter}) {
            nav.findViewById(row).performClick();
        }
        // After the three priority rows are tapped the store holds "2" and "3", and the same two
        // values are sent as priorityList, so the stored set is what the search sends.
        assertEquals(new HashSet<>(Arrays.asList("2", "3")), PreferenceStore.getStringSet("filter_list"));

        ((AutoCompleteTextView) nav.findViewById(R.id.etSearch)).setText("NH-1");
        nav.findViewById(R.id.rlSearchButton).performClick();
        waitFor(() -> shownFragment(nav) instanceof SearchResultFragment);
        // The last /equipments request is the one the search button just sent.
        JsonObject request = api.getRequests("/equipments").get(api.getRequests("/equipments").size() - 1);
        assertEquals("NH-1", request.get("esnSearchWord").getAsString());
        assertEquals("[\"2\",\"3\"]", request.get("priorityList").toString());
        assertEquals("[\"1\"]", request.get("statusList").toString());
    }

    @Test
    public void countAnswerWithoutDataStillOpensTheResults() throws Exception {
        Activity nav = openSearch();
        waitForAnswers();
        // A 200 answer whose body is null gives no count, yet the results screen must still open.
        api.answerNext("/equipment/count", 200, "null");
        ((AutoCompleteTextView) nav.findViewById(R.id.etSearch)).setText("NH-1");
        nav.findViewById(R.id.rlSearchButton).performClick();
        waitFor(() -> shownFragment(nav) instanceof SearchResultFragment);
    }

    @Test
    public void aSuggestionRunsTheSearch() throws Exception {
        Activity nav = openSearch();
        AutoCompleteTextView box = (AutoCompleteTextView) nav.findViewById(R.id.etSearch);
        // Types one letter at a time as a user would, so the box reaches three characters and asks
        // for suggestions.
        for (String text : new String[]{"7", "70", "700"}) {
            box.setText(text);
        }
        waitFor(() -> box.getAdapter().getCount() > 0);
        // Calls the listener directly with no parent or view; position 0 picks the first
        // suggestion.
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        waitFor(() -> shownFragment(nav) instanceof SearchResultFragment);
        // The list count takes in its header row, so subtracting one leaves exactly one result.
        assertEquals(1, ((ListView) nav.findViewById(R.id.lvPullToRefresh)).getCount() - 1);
    }
}
