/*
 * Lets the user choose which activity statuses a search is filtered by, using two checkable rows
 * whose selection is kept in activityStatus as the code "1" for active and "0" for inactive. The
 * stored set is loaded when the view is first built and mirrored onto the check boxes. Each tap
 * then changes one code, and at least one status always stays chosen. Done closes the screen and,
 * when a listener is set, stores the list and passes it to that listener.
 */
package com.draravel.connecteddiagnostics.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.analytics.AnalyticsScreenProvider;
import com.draravel.connecteddiagnostics.analytics.SearchFilterListener;
import com.draravel.connecteddiagnostics.core.BaseFragment;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.draravel.connecteddiagnostics.util.ReportUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SearchActivityFilterFragment extends BaseFragment implements View.OnClickListener, AnalyticsScreenProvider {

    private RelativeLayout rlDoneButton, activeFilter, inactiveFilter;
    /**
     * Built once and returned again on later onCreateView calls, so the views and the loaded
     * selection survive the fragment's view being recreated.
     */
    private View fragmentView;
    private ArrayList<String> activityStatus;
    private CheckBox cbActive, cbInactive;
    private TextView customerName;

    private SearchFilterListener searchFilterListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.equipment_search_filter,
                    container, false);
            fragmentView = getCompleteView(fragmentView, true);
            initializeViewElements(fragmentView);
        }
        return fragmentView;
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        switch (id) {
            case R.id.rlDoneButton:
                // The screen is closed first, and the selection is stored and delivered only when
                // a listener was set; otherwise the taps are not saved.
                mContext.onBackPressed();
                if (searchFilterListener != null) {
                    // Copied into a HashSet for storage, so the stored form keeps no order or
                    // duplicates and is read back in set order.
                    PreferenceStore.putStringSet("activity_filter_list", new HashSet<String>(activityStatus));
                    searchFilterListener.onSearchStatusFilterSelected(activityStatus);
                }
                break;
            case R.id.active_filter:
                setStatusListForOneClick(1);
                break;
            case R.id.inactive_filter:
                setStatusListForOneClick(2);
                break;
        }
    }

    private void initializeViewElements(View view) {

        // This may be null when nothing was stored yet; the list then stays as it was, which is
        // empty for a new fragment, and both boxes end up unchecked.
        Set<String> list = PreferenceStore.getStringSet("activity_filter_list");

        if (activityStatus == null)
            activityStatus = new ArrayList<>();

        if (list != null) {
            activityStatus.clear();
            activityStatus.addAll(list);
        }

        customerName = (TextView) view.findViewById(R.id.tvCustomerName);

        // Demo mode shows a fixed name; otherwise the stored customer name is shown if it is not
        // blank, and the label is hidden if it is blank.
        if (ReportUtils.isDemoMode()) {
            customerName.setText(mContext.getResources().getString(R.string.demo_customer_name));
        } else {
            if (ReportUtils.isNotBlank(PreferenceStore.getStringOrEmpty("customerNameupdatted"))) {
                customerName.setText(PreferenceStore.getStringOrEmpty("customerNameupdatted"));
            } else {
                customerName.setVisibility(View.GONE);
            }
        }
        activeFilter = (RelativeLayout) view.findViewById(R.id.active_filter);
        inactiveFilter = (RelativeLayout) view.findViewById(R.id.inactive_filter);
        cbActive = (CheckBox) view.findViewById(R.id.cb_active);
        cbInactive = (CheckBox) view.findViewById(R.id.cb_inactive);
        rlDoneButton = (RelativeLayout) view.findViewById(R.id.rlDoneButton);
        rlDoneButton.setOnClickListener(this);
        activeFilter.setOnClickListener(this);
        inactiveFilter.setOnClickListener(this);

        setStatusList();

    }

    private void setStatusList() {
        if (activityStatus != null) {
            if (activityStatus.contains("1")) {
                cbActive.setChecked(true);
            } else {
                cbActive.setChecked(false);
            }
            if (activityStatus.contains("0")) {
                cbInactive.setChecked(true);
            } else {
                cbInactive.setChecked(false);
            }
        }
    }

    /**
     * Toggles one box and keeps the list in step, with 1 for the active row (code "1") and 2 for
     * the inactive row (code "0"). For example, with ["1"] and active checked, tapping inactive
     * passes checkIfLast and gives ["1","0"]; tapping active then removes "1", leaving ["0"].
     */
    private void setStatusListForOneClick(int filterID) {
        if (checkIfLast(filterID)) {
            // The tap is ignored when it would clear the only selected status.
            return;
        }

        String removeFromFilter = "";
        switch (filterID) {
            case 1:
                cbActive.setChecked(!cbActive.isChecked());
                if (cbActive.isChecked()) {
                    activityStatus.add("1");
                    return;
                } else {
                    removeFromFilter = "1";
                }
                break;
            case 2:
                cbInactive.setChecked(!cbInactive.isChecked());
                if (cbInactive.isChecked()) {
                    activityStatus.add("0");
                    return;
                } else {
                    removeFromFilter = "0";
                }
                break;
            default:
                return;
        }

        // This is reached only when a box was just unchecked, because an added code returns early
        // above.
        removeFromSearchFilter(removeFromFilter);
    }

    // Keeps at least one status selected: the only checked filter cannot be cleared.
    private boolean checkIfLast(int filterId) {

        switch (filterId) {
            case 1:
                if (cbActive.isChecked() && (activityStatus.size() == 1)) {
                    return true;
                }
                break;
            case 2:
                if (cbInactive.isChecked() && (activityStatus.size() == 1)) {
                    return true;
                }
                break;
            default:
                return false;
        }
        return false;
    }

    /**
     * Removes the first entry equal to statusid, ignoring case, by counting its position while
     * iterating; a code that is absent leaves the list unchanged.
     */
    private void removeFromSearchFilter(String statusid) {

        int index = 0;

        for (String status : activityStatus) {
            if (status.equalsIgnoreCase(statusid)) {
                // Returning right after the removal ends the loop before the iterator advances
                // over the changed list.
                activityStatus.remove(index);
                return;
            }
            index = index + 1;
        }
    }

    @Override
    public String getAnalyticsScreenName() {
        return "Search_Activity_Filter";
    }

    public void setListener(SearchFilterListener searchFilterListener) {
        this.searchFilterListener = searchFilterListener;
    }
}
