/*
 * Gson model for an equipment list response: the customer id, an inventory status string and the
 * list of Equipment items, all of which can be replaced after parsing. The equipment list is null
 * when the key is absent.
 */
package com.draravel.connecteddiagnostics.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EquipmentResponse extends ProductLifecycle {

    @SerializedName("customerId")
    private String customerId;

    @SerializedName("inventoryStatus")
    private String inventoryStatus;


    @SerializedName("equipmentList")
    private ArrayList<Equipment> equipmentList;


    public ArrayList<Equipment> getEquipmentList() {
        return equipmentList;
    }


    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setEquipmentList(ArrayList<Equipment> equipmentList) {
        this.equipmentList = equipmentList;
    }

    public String getCustomerId() {
        return customerId;
    }


    public void setInventoryStatus(String inventoryStatus) {
        this.inventoryStatus = inventoryStatus;
    }

    public String getInventoryStatus() {
        return inventoryStatus;
    }
}
