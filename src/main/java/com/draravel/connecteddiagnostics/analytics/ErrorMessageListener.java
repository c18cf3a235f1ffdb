/*
 * Callback asking an implementer to show or hide an error message, given a customer list.
 */
package com.draravel.connecteddiagnostics.analytics;

import com.draravel.connecteddiagnostics.model.Customer;

import java.util.ArrayList;

public interface ErrorMessageListener {

    void showOrHideErrorMessage(boolean isVisible, ArrayList<Customer> customerList);
}
