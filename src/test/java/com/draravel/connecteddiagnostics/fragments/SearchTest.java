/*
 * Drives the phone search screen for customers 1001 and 1002 through the fake web API. openSearch
 * sets the shared nav field, which every helper reads views through. search types text and taps
 * the button, suggest types a word prefix by prefix and returns the drop-down adapter, and choose
 * picks an entry by its code. Tests then check the autocomplete and /equipments request bodies,
 * the result header, paging, the no-result banner and the screen a result row opens. The searches
 * helper picks out the requests sent for one word.
 */
package com.draravel.connecteddiagnostics.fragments;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.AppTestBase;
import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.custom.MPullToRefreshListView;
import com.draravel.connecteddiagnostics.model.Equipment;
import com.draravel.connecteddiagnostics.model.StatusInfo;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Search on a phone: suggestions, free search with its count and next page, the no-result
 * banner, the filter screens, opening a result.
 */
public class SearchTest extends AppTestBase {

    /**
     * Set by openSearch and read by every helper, so openSearch must run first in each test.
     */
    private Activity nav;

    private void openSearch(String customerSk) throws IOException {
        startApi();
        nav = signOnWithCustomer(customerSk);
        nav.findViewById(R.id.ivSearch).performClick();
        waitFor(() -> shownFragment(nav) instanceof SearchFragment);
    }

    private AutoCompleteTextView searchBox() {
        return (AutoCompleteTextView) nav.findViewById(R.id.etSearch);
    }

    /**
     * Joins each header child's title and description as "title|description;". A check such as
     * contains("32 results found") then matches any header row, and the whole string doubles as
     * the failure message.
     */
    private String headerText() {
        StringBuilder text = new StringBuilder();
        ViewGroup header = (ViewGroup) nav.findViewById(R.id.llSearchHeader);
        for (int i = 0; i < header.getChildCount(); i++) {
            text.append(((TextView) header.getChildAt(i).findViewById(R.id.tvTitle)).getText()).append('|')
                    .append(((TextView) header.getChildAt(i).findViewById(R.id.tvDescription)).getText()).append(';');
        }
        return text.toString();
    }

    /** The equipment requests that searched the given words. */
    private List<JsonObject> searches(String words) {
        List<JsonObject> found = new ArrayList<>();
        // Only requests whose esnSearchWord equals the words are kept; requests without that field
        // are skipped, and the list keeps the order in which they were sent.
        for (JsonObject request : api.getRequests("/equipments")) {
            if (request.has("esnSearchWord") && words.equals(request.get("esnSearchWord").getAsString())) {
                found.add(request);
            }
        }
        return found;
    }

    private void search(String text) {
        searchBox().setText(text);
        // setText alone sends nothing; the button tap sends the search.
        nav.findViewById(R.id.rlSearchButton).performClick();
    }

    /** Types the text letter by letter and waits for the suggestions of its first three letters. */
    private ListAdapter suggest(String text) {
        // For "NH-" this sets "N", "NH" and then "NH-", each prefix as a separate text change.
        for (int i = 1; i <= text.length(); i++) {
            searchBox().setText(text.substring(0, i));
        }
        waitFor(() -> searchBox().getAdapter().getCount() > 0);
        return searchBox().getAdapter();
    }

    /** Taps the suggestion in the drop-down list. */
    private void choose(ListAdapter suggestions, String code) {
        int position = position(suggestions, code);
        // The index found is passed as both the position and the id.
        searchBox().getOnItemClickListener().onItemClick(null, null, position, position);
    }

    /**
     * A linear scan by StatusInfo code. A missing code fails the test with the code in its message
     * instead of returning -1.
     */
    private int position(ListAdapter suggestions, String code) {
        for (int i = 0; i < suggestions.getCount(); i++) {
            if (code.equals(((StatusInfo) suggestions.getItem(i)).getCode())) {
                return i;
            }
        }
        throw new AssertionError(code + " not suggested");
    }

    @Test
    public void searchShowsCountResultsAndTheNextPage() throws IOException {
        openSearch("1002");
        search("RT-F");
        waitFor(() -> shownFragment(nav) instanceof SearchResultFragment);
        // headerText is also the failure message, so a failure shows the header actually shown.
        assertTrue(headerText(), headerText().contains("32 results found"));
        MPullToRefreshListView list = (MPullToRefreshListView) nav.findViewById(R.id.lvPullToRefresh);
        ListAdapter results = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The wrapped adapter holds only result rows: the first page stops at 30 of the 32 found.
        assertEquals(30, results.getCount());

        // Reports every row as visible, so the end of the list is on screen and the list asks for
        // the next page.
        list.onScroll(list, 0, list.getCount(), list.getCount());
        waitFor(() -> results.getCount() == 32);
        // The second RT-F request is the page request, and it carries index "2".
        assertEquals("2", searches("RT-F").get(1).get("index").getAsString());

        // Back from a result's diagnostics the list starts again with page 1, so its end asks for page 2.
        list.performItemClick(null, 0, 0);
        waitFor(() -> shownFragment(nav) instanceof DiagnosticsSummaryFragment);
        nav.onBackPressed();
        waitFor(() -> shownFragment(nav) instanceof SearchResultFragment);
        MPullToRefreshListView again = (MPullToRefreshListView) nav.findViewById(R.id.lvPullToRefresh);
        ListAdapter rebuilt = ((HeaderViewListAdapter) again.getAdapter()).getWrappedAdapter();
        // The rebuilt list holds page 1 again, 30 rows, not the 32 shown before leaving.
        assertEquals(30, rebuilt.getCount());
        again.onScroll(again, 0, again.getCount(), again.getCount());
        // Three RT-F requests by now: page 1, the first page 2, and this one.
        waitFor(() -> searches("RT-F").size() == 3);
        assertEquals("2", searches("RT-F").get(2).get("index").getAsString());
        waitFor(() -> rebuilt.getCount() == 32);
    }

    @Test
    public void failedCountStillOpensTheResultsAndHidesTheProgress() throws IOException {
        openSearch("1002");
        waitForAnswers();
        // The next count answer is a 503 with an empty body. The results must still open, and the
        // header has no "found" line.
        api.answerNext("/equipment/count", 503, "");
        search("RT-20");
        waitFor(() -> shownFragment(nav) instanceof SearchResultFragment);
        assertFalse(headerText(), headerText().contains("found"));
        nav.onBackPressed();
        waitFor(() -> shownFragment(nav) instanceof SearchFragment);
        // The progress bar this search showed must be hidden once the user comes back.
        assertEquals(View.GONE, shownFragment(nav).getView().findViewById(R.id.pbProgress).getVisibility());
    }

    @Test
    public void suggestionsFromTheThirdLetterPutRecentSearchesFirst() throws IOException {
        openSearch("1001");
        ListAdapter suggestions = suggest("NH-");
        List<JsonObject> asked = api.getRequests("/equipment/engines/autocomplete");
        // "N" and "NH" send nothing; only the third letter sends an autocomplete request, so
        // exactly one is sent, carrying "NH-".
        assertEquals(1, asked.size());
        assertEquals("NH-", asked.get(0).get("searchWord").getAsString());
        assertEquals(24, suggestions.getCount());

        choose(suggestions, "NH-105");
        waitFor(() -> shownFragment(nav) instanceof SearchResultFragment);
        assertTrue(headerText(), headerText().contains("1 result found"));

        nav.onBackPressed();
        waitFor(() -> shownFragment(nav) instanceof SearchFragment);
        // Clears the text the chosen suggestion left, so suggest starts again from an empty box.
        searchBox().setText("");
        suggestions = suggest("NH-");
        // Still 24 suggestions: the recent search NH-105 moves to the front rather than being
        // added a second time, and it is marked enabled.
        assertEquals(24, suggestions.getCount());
        StatusInfo first = (StatusInfo) suggestions.getItem(0);
        assertEquals("NH-105", first.getCode());
        assertTrue(first.getEnabled());
    }

    /** A connected result shown in the row a never-connected result had shows its time, not "Never connected". */
    @Test
    public void connectedResultInANeverConnectedRowShowsItsTime() throws IOException {
        openSearch("1002");
        // suggest types "R" up to "RT-210", and the exact code RT-210 is then chosen from the
        // suggestions.
        choose(suggest("RT-210"), "RT-210");
        waitFor(() -> shownFragment(nav) instanceof SearchResultFragment);
        ListView list = (ListView) nav.findViewById(R.id.lvPullToRefresh);
        ListAdapter results = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals("RT-2101", ((Equipment) results.getItem(1)).getEquipmentId());
        // A fresh row for RT-2101 at position 1 shows the never-connected label.
        View never = results.getView(1, null, list);
        assertEquals(View.VISIBLE, never.findViewById(R.id.tvTimeNeverConnected).getVisibility());
        assertEquals("RT-210", ((Equipment) results.getItem(0)).getEquipmentId());
        // That row is passed back as the recycled view for RT-210, so binding a connected result
        // must hide the label and show the fault time.
        View connected = results.getView(0, never, list);
        assertEquals(View.GONE, connected.findViewById(R.id.tvTimeNeverConnected).getVisibility());
        assertEquals(View.VISIBLE, connected.findViewById(R.id.tvFaultOccurrenceTime).getVisibility());
    }

    @Test
    public void searchWithoutResultShowsTheBanner() throws IOException {
        openSearch("1001");
        search("ZZZ");
        // The banner appears over the search screen itself, and no results screen opens.
        waitFor(() -> nav.findViewById(R.id.rlErrorLayout).getVisibility() == View.VISIBLE);
        assertEquals("No results", ((TextView) nav.findViewById(R.id.tvErrorTitle)).getText().toString());
        assertTrue(shownFragment(nav) instanceof SearchFragment);
    }

    @Test
    public void filterScreensNarrowTheSearch() throws IOException {
        openSearch("1001");
        nav.findViewById(R.id.rlSearchFilter).performClick();
        waitFor(() -> shownFragment(nav) instanceof SearchFilterFragment);
        // Tapping these four priority rows leaves only Stop Now chosen. The label shows it, and
        // the request sends it as priorityList ["1"].
        for (int row : new int[]{R.id.rlServiceNowFilter, R.id.rlServiceSoonFilter, R.id.rlInformationFilter, R.id.rlOKFilter}) {
            nav.findViewById(row).performClick();
        }
        nav.findViewById(R.id.rlDoneButton).performClick();
        waitFor(() -> shownFragment(nav) instanceof SearchFragment);
        assertEquals("Stop Now", ((TextView) nav.findViewById(R.id.tvSearchFilter)).getText().toString());

        nav.findViewById(R.id.rlSearchActivityFilter).performClick();
        waitFor(() -> shownFragment(nav) instanceof SearchActivityFilterFragment);
        // Tapping inactive leaves only Active chosen, sent as statusList ["1"].
        nav.findViewById(R.id.inactive_filter).performClick();
        nav.findViewById(R.id.rlDoneButton).performClick();
        waitFor(() -> shownFragment(nav) instanceof SearchFragment);
        assertEquals("Active", ((TextView) nav.findViewById(R.id.tvSearchActivityFilter)).getText().toString());

        search("NH-1");
        waitFor(() -> shownFragment(nav) instanceof SearchResultFragment);
        JsonObject request = searches("NH-1").get(0);
        assertEquals("[\"1\"]", request.get("priorityList").toString());
        assertEquals("[\"1\"]", request.get("statusList").toString());
        // With both filters set, the NH-1 search counts 4 results.
        assertTrue(headerText(), headerText().contains("4 results found"));
    }

    @Test
    public void aResultOpensItsEngineOrItsEngines() throws IOException {
        openSearch("1001");
        search("NH-101");
        waitFor(() -> shownFragment(nav) instanceof SearchResultFragment);
        ListView list = (ListView) nav.findViewById(R.id.lvPullToRefresh);
        // NH-101's row opens the diagnostics summary.
        list.performItemClick(null, 0, 0);
        waitFor(() -> shownFragment(nav) instanceof DiagnosticsSummaryFragment);

        nav.onBackPressed();
        waitFor(() -> shownFragment(nav) instanceof SearchResultFragment);
        // Two backs: the summary returns to the results, then the results return to search.
        nav.onBackPressed();
        waitFor(() -> shownFragment(nav) instanceof SearchFragment);
        search("NH-122");
        waitFor(() -> shownFragment(nav) instanceof SearchResultFragment);
        ((ListView) nav.findViewById(R.id.lvPullToRefresh)).performItemClick(null, 0, 0);
        // NH-122's row opens the engines list instead.
        waitFor(() -> shownFragment(nav) instanceof MultiEngineFragment);

        // Back on the results, the same row opens the engines again.
        nav.onBackPressed();
        waitFor(() -> shownFragment(nav) instanceof SearchResultFragment);
        ((ListView) nav.findViewById(R.id.lvPullToRefresh)).performItemClick(null, 0, 0);
        waitFor(() -> shownFragment(nav) instanceof MultiEngineFragment);
    }
}
