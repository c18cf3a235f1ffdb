/*
 * Gson model for one piece of equipment as listed in an EquipmentResponse. It carries identifiers,
 * VIN, description, heard and fault times, shutdown and derate flags, status, most severe fault
 * priority, image URL and its engines. EquipmentListAdapter2 reads the status and priority as
 * codes: status "1" is connected and "0" disconnected, and priority "0" is shown as never
 * connected. The shutdown and derate flags count as set when they are "1" or "true". The selection
 * flag has no JSON key annotation and is changed through setSelected.
 */
package com.draravel.connecteddiagnostics.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * An equipment with its engines.
 */
public class Equipment extends ProductLifecycle {
    // vehicle identification number
    @SerializedName("vin")
    private String vin;

    @SerializedName("equipmentId")
    private String equipmentId;
    @SerializedName("description")
    private String description;
    @SerializedName("lastHeardTime")
    private String lastHeardTime;
    @SerializedName("shutdownFlag")
    private String shutdownFlag;
    @SerializedName("derateFlag")
    private String derateFlag;
    @SerializedName("mostSevereFaultPriority")
    private String mostSevereFaultPriority;
    /**
     * The engine list is null when the key is absent. The adapter enables a priority "0" row only
     * when this list holds more than one engine.
     */
    @SerializedName("engineList")
    private ArrayList<Engine> engineList;
    @SerializedName("equipmentStatus")
    private String equipmentStatus;
    @SerializedName("imageUrl")
    private String imageUrl;
    /**
     * EquipmentListAdapter2 parses this string with the pattern "yyyy-MM-dd HH:mm:ss" and compares
     * it with the current GMT time.
     */
    @SerializedName("faultOccurrenceTime")
    private String faultOccurrenceTime;
    // Selection state of the equipment
    private boolean selected;
    /**
     * The "equipmentSk" key is kept as a plain string alongside equipmentId.
     */
    @SerializedName("equipmentSk")
    private String equipmentSk;

    /**
     * An explicit no-argument constructor that leaves every field at its default, so Gson can
     * create the object before filling its fields.
     */
    public Equipment() {

    }

    // Getter and Setter
    public String getEquipmentId() {
        return equipmentId;
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }


    public void setEngineList(ArrayList<Engine> engineList) {
        this.engineList = engineList;
    }


    // Selection state of the equipment
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * {@link #vin}
     */
    public String getVin() {
        return vin;
    }

    /**
     * {@link #vin}
     */
    public void setVin(String vin) {
        this.vin = vin;
    }

    /**
     * {@link #description}
     */
    public String getDescription() {
        return description;
    }

    /**
     * {@link #description}
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * {@link #lastHeardTime}
     */
    public String getLastHeardTime() {
        return lastHeardTime;
    }

    /**
     * {@link #lastHeardTime}
     */
    public void setLastHeardTime(String lastHeardTime) {
        this.lastHeardTime = lastHeardTime;
    }

    public void setShutdownFlag(String shutdownFlag) {
        this.shutdownFlag = shutdownFlag;
    }

    public void setDerateFlag(String derateFlag) {
        this.derateFlag = derateFlag;
    }

    public void setMostSevereFaultPriority(String mostSevereFaultPriority) {
        this.mostSevereFaultPriority = mostSevereFaultPriority;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * {@link #shutdownFlag}
     */
    public String getShutdownFlag() {
        return shutdownFlag;
    }

    public void setEquipmentStatus(String equipmentStatus) {
        this.equipmentStatus = equipmentStatus;
    }

    /**
     * {@link #derateFlag}
     */
    public String getDerateFlag() {
        return derateFlag;
    }

    public void setEquipmentSk(String equipmentSk) {
        this.equipmentSk = equipmentSk;
    }

    /**
     * {@link #mostSevereFaultPriority}
     */
    public String getMostSevereFaultPriority() {
        return mostSevereFaultPriority;
    }

    public void setFaultOccurrenceTime(String faultOccurrenceTime) {
        this.faultOccurrenceTime = faultOccurrenceTime;
    }

    /**
     * {@link #engineList}
     */
    public ArrayList<Engine> getEngineList() {
        return this.engineList;
    }

    /**
     * {@link #imageUrl}
     */
    public String getImageUrl() {
        return imageUrl;
    }

    public String getEquipmentStatus() {
        return equipmentStatus;
    }

    /**
     * {@link #equipmentSk}
     */
    public String getEquipmentSk() {
        return equipmentSk;
    }

    public String getFaultOccurrenceTime() {
        return faultOccurrenceTime;
    }

    /**
     * {@link #selected}
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Returns the fault priority and serial number of each engine.
     */
    @Override
    public String toString() {
        // Example: one engine with priority "3" and serial "S1" gives "Engine 03\nEngine 0S1". A
        // second engine's text is appended with no separator, a null list gives "", and a null
        // field shows as "null".
        String equipStatusStr = "";
        if (this.engineList != null) {
            for (int count = 0; count < this.engineList.size(); count++) {
                equipStatusStr += "Engine " + count + this.engineList.get(count).getMostSevereFaultPriority();
                equipStatusStr += "\nEngine " + count + this.engineList.get(count).getEngineSerialNumber();
            }
        }
        return equipStatusStr;
    }
}
