/*
 * Gson model for one engine or component: serial number, names, fault and heard times, shutdown
 * and derate flags with their descriptions, status, most severe fault priority and component type.
 * Every value is kept as the raw JSON string, with no parsing or validation here. Components nest
 * through "subComponent", a list of the same type, so one Engine can root a tree of
 * sub-components.
 */
package com.draravel.connecteddiagnostics.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Engine extends ProductLifecycle {

    @SerializedName("engineSerialNumber")
    private String engineSerialNumber;

    @SerializedName("engineName")
    private String engineName;

    @SerializedName("occurrenceTime")
    private String occurrenceTime;

    /**
     * The shutdown and derate flags stay as strings, so whatever text the payload sends is kept as
     * it is.
     */
    @SerializedName("shutdownFlag")
    private String shutdownFlag;

    @SerializedName("derateFlag")
    private String derateFlag;

    @SerializedName("serviceModelName")
    private String serviceModelName;

    /**
     * The last heard time stays as the raw string from the payload. Any date parsing happens in
     * the code that reads it.
     */
    @SerializedName("lastHeardTime")
    private String lastHeardTime;

    @SerializedName("engineStatus")
    private String engineStatus;

    /**
     * The priority is a string, so comparisons against values such as "0" have to be string
     * comparisons.
     */
    @SerializedName("mostSevereFaultPriority")
    private String mostSevereFaultPriority;

    @SerializedName("derateDesc")
    private String derateDesc;

    @SerializedName("shutdownDesc")
    private String shutdownDesc;

    @SerializedName("severeInstrnToFleetManager")
    private String severeInstrnToFleetManager;

    /**
     * A recursive list of Engine objects. Gson builds it to whatever depth the JSON nests, and the
     * list is null when the key is absent.
     */
    @SerializedName("subComponent")
    private ArrayList<Engine> subComponent;

    /**
     * The component type is held as free text, with no fixed set of values checked here.
     */
    @SerializedName("componentType")
    private String componentType;

    public String getServiceModelName() {
        return serviceModelName;
    }

    public void setServiceModelName(String serviceModelName) {
        this.serviceModelName = serviceModelName;
    }

    public void setSubComponent(ArrayList<Engine> subComponent) {
        this.subComponent = subComponent;
    }

    public String getOccurrenceTime() {
        return occurrenceTime;
    }

    public void setOccurrenceTime(String occurrenceTime) {
        this.occurrenceTime = occurrenceTime;
    }

    public String getShutdownFlag() {
        return shutdownFlag;
    }

    public void setShutdownFlag(String shutdownFlag) {
        this.shutdownFlag = shutdownFlag;
    }

    public String getDerateFlag() {
        return derateFlag;
    }

    public void setDerateFlag(String derateFlag) {
        this.derateFlag = derateFlag;
    }

    public void setLastHeardTime(String lastHeardTime) {
        this.lastHeardTime = lastHeardTime;
    }

    public void setEngineStatus(String engineStatus) {
        this.engineStatus = engineStatus;
    }

    public void setDerateDesc(String derateDesc) {
        this.derateDesc = derateDesc;
    }

    public void setShutdownDesc(String shutdownDesc) {
        this.shutdownDesc = shutdownDesc;
    }

    public String getLastHeardTime() {
        return lastHeardTime;
    }

    public void setMostSevereFaultPriority(String mostSevereFaultPriority) {
        this.mostSevereFaultPriority = mostSevereFaultPriority;
    }

    public String getEngineStatus() {
        return engineStatus;

    }


    public void setEngineSerialNumber(String engineSerialNumber) {
        this.engineSerialNumber = engineSerialNumber;
    }

    public String getDerateDesc() {
        return derateDesc;
    }

    public void setEngineName(String engineName) {
        this.engineName = engineName;
    }

    public String getShutdownDesc() {
        return shutdownDesc;
    }

    public void setSevereInstrnToFleetManager(String severeInstrnToFleetManager) {
        this.severeInstrnToFleetManager = severeInstrnToFleetManager;
    }

    public String getMostSevereFaultPriority() {
        return mostSevereFaultPriority;
    }

    public void setComponentType(String componentType) {
        this.componentType = componentType;
    }

    public String getEngineSerialNumber() {
        return engineSerialNumber;
    }

    public String getEngineName() {
        return engineName;
    }

    public String getSevereInstrnToFleetManager() {
        return severeInstrnToFleetManager;
    }

    public ArrayList<Engine> getSubComponent() {
        return subComponent;
    }

    public String getComponentType() {
        return componentType;
    }
}
