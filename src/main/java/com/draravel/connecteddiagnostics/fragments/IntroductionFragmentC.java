/*
 * Shows the third introduction page by inflating the connected_diagnostics_platform layout,
 * passing it through the base class's getCompleteView and turning on the home-as-up icon, and
 * gives analytics a fixed screen name.
 */
package com.draravel.connecteddiagnostics.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.analytics.AnalyticsScreenProvider;
import com.draravel.connecteddiagnostics.core.BaseFragment;

/**
 * This class represents the third introductory page.
 *
 */
public class IntroductionFragmentC extends BaseFragment implements AnalyticsScreenProvider{

	private View fragmentView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		
		fragmentView = inflater.inflate(R.layout.connected_diagnostics_platform, container, false);
		
		// The view returned by getCompleteView takes the place of the raw inflated layout, and
		// that returned view is what the fragment hands back.
		fragmentView = getCompleteView(fragmentView,true);
		showHomeAsUpIcon(mContext, true);
		
		return fragmentView;
	}
	
	@Override
	public String getAnalyticsScreenName(){
		
		return "Introduction_Page_Electronio_Engine";
	}
}
