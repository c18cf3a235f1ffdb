package com.draravel.connecteddiagnostics.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Abstract base that every model class here extends. It adds four read-only retirement and minimum
 * OS fields that Gson fills from any payload, and it makes each subclass Java-serializable.
 * willBeRetired stays false when its key is absent.
 */
public abstract class ProductLifecycle implements Serializable {

    @SerializedName("willBeRetired")
    private boolean willBeRetired;

    @SerializedName("retiralDate")
    private String retiralDate;

    @SerializedName("minSuppOsDate")
    private String minSuppOsDate;

    @SerializedName("minSuppOs")
    private String minSuppOs;


    public boolean isWillBeRetired() {
        return willBeRetired;
    }

    public String getRetiralDate() {
        return retiralDate;
    }

    public String getMinSuppOsDate() {
        return minSuppOsDate;
    }

    public String getMinSuppOs() {
        return minSuppOs;
    }
}
