/*
 * Callback reporting whether everything is selected, together with an integer position.
 */
package com.draravel.connecteddiagnostics.analytics;

public interface CheckBoxStatusListener {

    void onCheckBoxStatusChanged(boolean isAllSelected,int position);
}
