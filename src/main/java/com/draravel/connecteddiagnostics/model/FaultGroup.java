/*
 * Gson model for one group of faults: a primary fault under "primaryFaultInfo" and its related
 * faults under "relatedFaultsInfo". Either part is null when its key is missing.
 */
package com.draravel.connecteddiagnostics.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FaultGroup extends ProductLifecycle {

    @SerializedName("relatedFaultsInfo")
    private ArrayList<RelatedFault> relatedFaultsInfo;
    @SerializedName("primaryFaultInfo")
    private FaultDetails primaryFaultInfo;

    public FaultDetails getPrimaryFaultInfo() {
        return primaryFaultInfo;
    }

    public void setPrimaryFaultInfo(FaultDetails primaryFaultInfo) {
        this.primaryFaultInfo = primaryFaultInfo;
    }

    public void setRelatedFaultsInfo(ArrayList<RelatedFault> relatedFaultsInfo) {
        this.relatedFaultsInfo = relatedFaultsInfo;
    }

    public ArrayList<RelatedFault> getRelatedFaultsInfo() {
        return relatedFaultsInfo;
    }
}
