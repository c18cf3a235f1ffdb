/*
 * Lets the user choose which of five priority statuses a search shows, each a tappable row with a
 * check box whose code, "1" to "5", is kept in statusList when selected. The stored set is loaded
 * into the list and mirrored onto the boxes when the view is first built. Each row's listener then
 * toggles its box and adds or removes its code. The Done listener closes the screen and, when a
 * listener is set, stores the list and passes it on. Unlike the activity filter, no check keeps a
 * status selected, so the list can become empty.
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

public class SearchFilterFragment extends BaseFragment implements AnalyticsScreenProvider {

	private CheckBox cbStopNow, cbOK, cbServiceNow, cbServiceSoon, cbInformation;
	private RelativeLayout rlDoneButton, rlStopFilter, rlServiceNowFilter, rlServiceSoonFilter, rlInformationFilter, rlOKFilter;
	/**
	 * Built once and reused by later onCreateView calls, so the views and the loaded selection
	 * persist across view recreation.
	 */
	private View fragmentView;
	private ArrayList<String> statusList;
	private TextView customerName;
	
	private SearchFilterListener searchFilterListener; 
	
	/**
	 * The screen closes first, and the list is stored under "filter_list" and delivered only when
	 * a listener has been set.
	 */
	private View.OnClickListener doneButtonClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			mContext.onBackPressed();
			if (searchFilterListener != null) {
				// A HashSet copy drops order and duplicates, so the list comes back in set order.
				PreferenceStore.putStringSet("filter_list", new HashSet<String>(statusList));
				searchFilterListener.onSearchPriorityFilterSelected(statusList);
			}
		}
	};
	
	/**
	 * Each row listener passes a fixed number: 1 stop, 2 service now, 3 service soon, 4
	 * information, 5 OK, which is also the code stored for that row.
	 */
	private View.OnClickListener stopFilterClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			setSatusListForOneClick(1);
		}
	};
	
	private View.OnClickListener serviceNowFilterClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			setSatusListForOneClick(2);
		}
	};
	
	private View.OnClickListener serviceSoonFilterClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			setSatusListForOneClick(3);
		}
	};
	
	private View.OnClickListener informationFilterClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			setSatusListForOneClick(4);
		}
	};
	
	private View.OnClickListener okFilterClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			setSatusListForOneClick(5);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        
		if (fragmentView == null) {
			fragmentView = inflater.inflate(R.layout.search_filter,
					container, false);
			fragmentView = getCompleteView(fragmentView, true);
			initializeViewElements(fragmentView);
		}
		return fragmentView;
	}
	
	private void initializeViewElements(View view) {

        // When nothing was stored, the result may be null and the list is left as is, empty for a
        // new fragment, so every box starts unchecked.
        Set<String> list = PreferenceStore.getStringSet("filter_list");

        if (statusList == null)
            statusList = new ArrayList<>();

        if (list != null) {
            statusList.clear();
            statusList.addAll(list);
        }
		rlDoneButton = (RelativeLayout) view.findViewById(R.id.rlDoneButton);
		rlStopFilter = (RelativeLayout) view.findViewById(R.id.rlStopFilter);
		rlServiceNowFilter = (RelativeLayout) view.findViewById(R.id.rlServiceNowFilter);
		rlServiceSoonFilter = (RelativeLayout) view.findViewById(R.id.rlServiceSoonFilter);
		rlInformationFilter	= (RelativeLayout) view.findViewById(R.id.rlInformationFilter);
		rlOKFilter = (RelativeLayout) view.findViewById(R.id.rlOKFilter);
		
		cbOK = (CheckBox) view.findViewById(R.id.cbOK);
		cbStopNow = (CheckBox) view.findViewById(R.id.cbStop);
		cbServiceNow = (CheckBox) view.findViewById(R.id.cbServiceNow);
		cbServiceSoon = (CheckBox) view.findViewById(R.id.cbServiceSoon);
		cbInformation = (CheckBox) view.findViewById(R.id.cbInformation);
		customerName = (TextView) view.findViewById(R.id.tvCustomerName);

        // Demo mode shows a fixed name; otherwise a non-blank stored customer name is shown, and
        // the label is hidden when the stored name is blank.
        if (ReportUtils.isDemoMode()) {
            customerName.setText(mContext.getResources().getString(R.string.demo_customer_name));
        } else {
            if(ReportUtils.isNotBlank(PreferenceStore.getStringOrEmpty("customerNameupdatted"))){
                customerName.setText(PreferenceStore.getStringOrEmpty("customerNameupdatted"));
            }else{
                customerName.setVisibility(View.GONE);
            }
        }
		
		rlDoneButton.setOnClickListener(doneButtonClickListener);
        rlStopFilter.setOnClickListener(stopFilterClickListener);
        rlServiceNowFilter.setOnClickListener(serviceNowFilterClickListener);
        rlServiceSoonFilter.setOnClickListener(serviceSoonFilterClickListener);
        rlInformationFilter.setOnClickListener(informationFilterClickListener);
        rlOKFilter.setOnClickListener(okFilterClickListener);
		
		setStatusList();
		
	}
	
	/**
	 * Sets each box from whether its code is in the list, so boxes and list agree before the first
	 * tap.
	 */
	private void setStatusList() {
		if (statusList != null) {
			if (statusList.contains("1")) {
				cbStopNow.setChecked(true);
			} else {
				cbStopNow.setChecked(false);
			}
			if (statusList.contains("2")) {
				cbServiceNow.setChecked(true);
			} else {
				cbServiceNow.setChecked(false);
			}
			if (statusList.contains("3")) {
				cbServiceSoon.setChecked(true);
			} else {
				cbServiceSoon.setChecked(false);
			}
			if (statusList.contains("4")) {
				cbInformation.setChecked(true);
			} else {
				cbInformation.setChecked(false);
			}
			if (statusList.contains("5")) {
				cbOK.setChecked(true);
			} else {
				cbOK.setChecked(false);
			}
		}
	}

	
	/**
	 * Flips the box for filterId, then adds its code if the box is now checked or removes it if
	 * the box is now unchecked. For example, with ["1","3"], a tap on service soon (3) unchecks it
	 * and leaves ["1"], and a tap on OK (5) gives ["1","5"].
	 */
	private void setSatusListForOneClick(int filterId) {
		String removeFromFilter = "";
		switch (filterId) {
		case 1:
			cbStopNow.setChecked(!cbStopNow.isChecked());
			if (cbStopNow.isChecked()) {
				statusList.add("1");
				return;
			} else {
				removeFromFilter = "1";
			}
			break;
		case 2:
			cbServiceNow.setChecked(!cbServiceNow.isChecked());
			if (cbServiceNow.isChecked()) {
				statusList.add("2");
				return;
			} else {
				removeFromFilter = "2";
			}
			break;
		case 3:
			cbServiceSoon.setChecked(!cbServiceSoon.isChecked());
			if (cbServiceSoon.isChecked()) {
				statusList.add("3");
				return;
			} else {
				removeFromFilter = "3";
			}
			break;
		case 4:
			cbInformation.setChecked(!cbInformation.isChecked());
			if (cbInformation.isChecked()) {
				statusList.add("4");
				return;
			} else {
				removeFromFilter = "4";
			}
			break;
		case 5:
			cbOK.setChecked(!cbOK.isChecked());
			if(cbOK.isChecked()){
			statusList.add("5");
			return;
			} else {
				removeFromFilter = "5";
			}
			break;
		// An unknown id changes nothing.
		default: return;	
		}
		// Only an unchecked box gets here, since a checked box returns straight after adding its
		// code.
		removeFromSearchFilter(removeFromFilter);
	}
	
	/**
	 * Removes the first entry matching statusid without regard to case, using a counted index; an
	 * absent code leaves the list untouched.
	 */
	private void removeFromSearchFilter(String statusid) {
		int index = 0;
		for (String status: statusList) {
			if (status.equalsIgnoreCase(statusid)) {
				// Returning at once ends the for-each before its iterator runs over the modified
				// list.
				statusList.remove(index);
				return;
			}
			index = index + 1;
		}
	}

	@Override
	public String getAnalyticsScreenName() {
		return "Search_Status_Filter";
	};

    /**
     * The listener must be set before Done is tapped for the choice to be stored and reported.
     */
    public void setListener(SearchFilterListener searchFilterListener) {
        this.searchFilterListener = searchFilterListener;
    }
}
