/*
 * Gson wrapper for the "customerList" array of Customer objects. The list can be read or replaced.
 */
package com.draravel.connecteddiagnostics.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CustomerList extends ProductLifecycle {

    @SerializedName("customerList")
    private ArrayList<Customer> customerList;

    public ArrayList<Customer> getCustomerList() {
        return customerList;
    }

    public void setCustomerList(ArrayList<Customer> customerList) {
        this.customerList = customerList;
    }
}
