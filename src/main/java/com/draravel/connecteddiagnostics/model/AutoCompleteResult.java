package com.draravel.connecteddiagnostics.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Autocomplete result: the search inputs sent by the service, the suggestions shown (stored
 * searches first, then the service's inputs) and the number of stored searches.
 */
public class AutoCompleteResult extends ProductLifecycle {

    @SerializedName("searchInputs")
    private ArrayList<String> searchInputs;

    private ArrayList<StatusInfo> suggestions;

    private long count;

    public ArrayList<String> getSearchInputs() {
        return searchInputs;
    }

    public ArrayList<StatusInfo> getSuggestions() {
        return suggestions;
    }

    public void setSuggestions(ArrayList<StatusInfo> suggestions) {
        this.suggestions = suggestions;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
