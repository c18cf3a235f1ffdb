/*
 * Gson model for a customer, made of a display name and a "customerSk" key. Both are strings and
 * can be changed after parsing through the setters.
 */
package com.draravel.connecteddiagnostics.model;

import com.google.gson.annotations.SerializedName;

public class Customer extends ProductLifecycle {

    @SerializedName("customerName")
    private String customerName;
    @SerializedName("customerSk")
    private String customerSk;

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerSk() {
        return customerSk;
    }

    public void setCustomerSk(String customerSk) {
        this.customerSk = customerSk;
    }
}
