/*
 * Gson model for one equipment's detail: its id, engine serial number ("esn"), a service locator
 * URL, grouped fault codes and a nested EngineSeverity summary. Each FaultGroup in the list pairs
 * one primary fault with its related faults.
 */
package com.draravel.connecteddiagnostics.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EquipmentDetail extends ProductLifecycle {

    @SerializedName("equipmentId")
    private String equipmentId;

    @SerializedName("esn")
    private String esn;

    /**
     * Null when the payload has no "primaryRelatedFcInfo" key. Otherwise it is in the same order
     * as the JSON array.
     */
    @SerializedName("primaryRelatedFcInfo")
    private ArrayList<FaultGroup> primaryRelatedFcInfo;

    @SerializedName("engineSeverityInfo")
    private EngineSeverity engineSeverityInfo;

    @SerializedName("serviceLocatorUrl")
    private String serviceLocatorUrl;

    public ArrayList<FaultGroup> getPrimaryRelatedFcInfo() {
        return this.primaryRelatedFcInfo;
    }

    public void setEngineSeverityInfo(EngineSeverity engineSeverityInfo) {

        this.engineSeverityInfo = engineSeverityInfo;
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }

    public void setPrimaryRelatedFcInfo(ArrayList<FaultGroup> primaryRelatedFcInfo) {
        this.primaryRelatedFcInfo = primaryRelatedFcInfo;
    }



    public EngineSeverity getEngineSeverityInfo() {
        return engineSeverityInfo;
    }

    public void setEsn(String esn) {
        this.esn = esn;
    }

    /**
     * The service locator URL has a getter only, so it is set by Gson during parsing.
     */
    public String getServiceLocatorUrl() {
        return serviceLocatorUrl;
    }

    public String getEquipmentId() {
        return equipmentId;
    }

    public String getEsn() {
        return esn;
    }
}
