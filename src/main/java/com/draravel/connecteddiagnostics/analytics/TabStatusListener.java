/*
 * Three callbacks: one closes a status definition, two toggle tab and inactive-tab visibility.
 */
package com.draravel.connecteddiagnostics.analytics;

public interface TabStatusListener {

    void closeStatusDefinition();
    void updateTabs(boolean isVisible);
    void updateInactiveTabs(boolean isVisible);
}
