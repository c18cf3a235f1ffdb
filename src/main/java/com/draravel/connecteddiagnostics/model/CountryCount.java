/*
 * Gson model for one labelled count. Both the label and the count arrive and stay as strings.
 */
package com.draravel.connecteddiagnostics.model;

import com.google.gson.annotations.SerializedName;

public class CountryCount extends ProductLifecycle {

    @SerializedName("label")
    private String label;

    @SerializedName("count")
    private String count;

    public String getLabel() {
        return label;
    }

    public String getCount() {
        return count;
    }
}
