/*
 * Gson wrapper that holds the JSON array "countList" as a list of CountryCount entries.
 */
package com.draravel.connecteddiagnostics.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CountryCounts extends ProductLifecycle {
    @SerializedName("countList")
    private ArrayList<CountryCount> countList;

    public ArrayList<CountryCount> getCountList() {
        return countList;
    }
}
