/*
 * Two callbacks that deliver the selected status filter values and the selected priority filter
 * values as string lists.
 */
package com.draravel.connecteddiagnostics.analytics;

import java.util.ArrayList;

public interface SearchFilterListener {

    void onSearchStatusFilterSelected(ArrayList<String> searchStatusFilter);
    void onSearchPriorityFilterSelected(ArrayList<String> searchPriorityFilter);
}
