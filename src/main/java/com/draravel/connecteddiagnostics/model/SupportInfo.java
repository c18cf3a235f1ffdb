package com.draravel.connecteddiagnostics.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model for support data: a global locator URL and a list of per-country SupportCountry
 * contacts. It offers getters only.
 */
public class SupportInfo extends ProductLifecycle{

    @SerializedName("globalLocatorUrl")
    private String globalLocatorUrl;

    @SerializedName("cumminsSupportInfoList")
    private ArrayList<SupportCountry> cumminsSupportInfoList;

    public String getGlobalLocatorUrl() {
        return globalLocatorUrl;
    }

    public ArrayList<SupportCountry> getCumminsSupportInfoList() {
        return cumminsSupportInfoList;
    }
}
