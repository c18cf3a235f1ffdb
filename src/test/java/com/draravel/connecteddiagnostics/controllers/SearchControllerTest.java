/*
 * Checks, through SearchController and the web API replacement, that searches begun from a
 * suggestion are stored with a count and offered first by getAutoSearchResults. The test runs four
 * searches, reads the suggestions for a prefix, then checks their order, counts and enabled flags,
 * and that no equipment appears twice.
 */
package com.draravel.connecteddiagnostics.controllers;

import com.draravel.connecteddiagnostics.AppTestBase;
import com.draravel.connecteddiagnostics.model.AutoCompleteResult;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.model.StatusInfo;
import com.draravel.connecteddiagnostics.util.ReportUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Recent searches: a search started from a suggestion is stored and counted, and the stored
 * searches come first among the suggestions, most often searched first, without repeats.
 */
public class SearchControllerTest extends AppTestBase {

    /**
     * Takes the first response the callback got, after asserting that it succeeded; any later
     * response from the same call is ignored.
     */
    private ServiceResponse run(String method, Object... params) {
        List<ServiceResponse> responses = call(RuntimeEnvironment.getApplication(), SearchController.class, method, params);
        assertTrue(method + " failed", responses.get(0).getStatus().isSuccess());
        return responses.get(0);
    }

    /**
     * The last argument tells the controller whether the search came from a suggestion; the other
     * arguments stay the same across calls.
     */
    private void search(String words, boolean fromSuggestion) {
        run("getEquipments", "30", "1", ReportUtils.getDefaultFilterList(), "EQUIP_FAULT_OCCURRENCE_TIME", "DESC",
                words, ReportUtils.getAllStatusCodes(), "21", fromSuggestion);
    }

    @Test
    public void suggestedSearchesAreCountedAndSuggestedFirst() throws Exception {
        startApi();
        useCustomer("1001");
        search("NH-101", true);
        search("NH-105", true);
        // NH-105 is searched twice from a suggestion, so its stored count reaches 2.
        search("NH-105", true);
        // Searched without a suggestion, so it is neither stored nor counted, and it shows up
        // later as a disabled entry.
        search("NH-102", false);

        List<StatusInfo> suggestions = ((AutoCompleteResult) run("getAutoSearchResults", "NH-").getData()).getSuggestions();
        assertEquals("NH-105", suggestions.get(0).getCode());
        assertEquals("2", suggestions.get(0).getText());
        assertEquals("NH-101", suggestions.get(1).getCode());
        assertEquals("1", suggestions.get(1).getText());
        assertTrue(suggestions.get(0).getEnabled() && suggestions.get(1).getEnabled());
        List<String> codes = new ArrayList<>();
        for (StatusInfo suggestion : suggestions) {
            codes.add(suggestion.getCode());
        }
        // 24 codes in all means the stored searches are not repeated among the service's inputs.
        assertEquals("each equipment once", 24, codes.size());
        assertFalse(suggestions.get(codes.indexOf("NH-102")).getEnabled());
    }
}
