/*
 * Shows a paged, pull-to-refresh list of inactive equipment and opens a detail screen when an item
 * is tapped. Building the view wires the list and the swipe listeners, then fetches page 1.
 * fetchData sends an asynchronous request tagged with its page number, and mCallBackListener
 * handles the reply. The callback advances pageNumber, merges the rows into equipmentBeans and
 * refreshes the adapter. The UI listeners and the callback share pageNumber, isRefreshing and
 * equipmentBeans: reaching the end of the list asks for pageNumber, and a swipe resets it to 1.
 */
package com.draravel.connecteddiagnostics.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.adapter.EquipmentListAdapter;
import com.draravel.connecteddiagnostics.analytics.CompletionListener;
import com.draravel.connecteddiagnostics.analytics.TabStatusListener;
import com.draravel.connecteddiagnostics.controllers.EquipmentInventoryController;
import com.draravel.connecteddiagnostics.core.BaseFragment;
import com.draravel.connecteddiagnostics.custom.MPullToRefreshListView;
import com.draravel.connecteddiagnostics.model.Equipment;
import com.draravel.connecteddiagnostics.model.EquipmentResponse;
import com.draravel.connecteddiagnostics.network.api.ServiceCallback;
import com.draravel.connecteddiagnostics.network.api.ServiceExecutor;
import com.draravel.connecteddiagnostics.network.api.ServiceRequest;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.util.Analytics;
import com.draravel.connecteddiagnostics.util.DateUtils;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.draravel.connecteddiagnostics.util.ReportUtils;

import java.util.ArrayList;

/**
 * @description Equipment Inventory inactive Screen
 */
public class EquipmentInventoryInactiveFragment extends BaseFragment
{
	private View fragmentView;
	private CompletionListener equipmentInventoryListener;
	private EquipmentListAdapter equipmentInventoryAdapter;
	/**
	 * Set only while a swipe refresh runs. It hides the full-screen progress and makes the request
	 * skip the database; onSuccess and onFailure clear it.
	 */
	private boolean isRefreshing = false;
	/**
	 * Next page to request, starting at 1. After a non-empty page N arrives it becomes N+1.
	 */
	private int pageNumber = 1;
	private TabStatusListener equipmentStatusListener;

	private MPullToRefreshListView mPullToRefreshListView;
	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Stays null until the first successful response, then holds the rows of every loaded page.
	 */
	private ArrayList<Equipment> equipmentBeans;
    private ServiceCallback mCallBackListener = new ServiceCallback() {

		@Override
		public void onStart() {
			// The start time is kept so that onSuccess can report how long a cached response took.
			initialTime = DateUtils.getCurrentMillis();
			showOrHideTopError(mContext, false, "", "", "", "");
			// Full-screen progress appears only for a first-page load that is not a swipe.
			// Load-more shows the footer instead.
			if (!isRefreshing) {
				if(pageNumber == 1)
					showProgress();
			}
		}

		@Override
		public void onSuccess(ServiceResponse response) {
			if (mPullToRefreshListView != null)
				mPullToRefreshListView.hideFooter();
			if (swipeRefreshLayout != null)
				swipeRefreshLayout.setRefreshing(false);
			EquipmentResponse equipmentResponse = null;
			if (response != null) {
				hideProgress();
				// For a cached response, the time since onStart is sent as Database_Performance.
				if(response.isCached())
				{
					databaseTime = DateUtils.getCurrentMillis();
					sentPerformanceForAnalytics("Equipment_Inventory_Inactive", initialTime, databaseTime, "Database_Performance", "");
				}
				
				equipmentResponse = (EquipmentResponse)response.getData();

				if (mPullToRefreshListView != null)
					mPullToRefreshListView.removeStatusHeader(BaseFragment.EquipmentStatus.INACTIVE);
				// Stays -1 when the response carries no tag. Otherwise it is the page number that
				// fetchData passed as the request tag.
				int initialPage = -1;
				if (response.getRequestTag() != null) {
					try {
						initialPage = (Integer) response.getRequestTag();
						// The page advances only when rows arrived. For example, tag 2 with rows
						// gives pageNumber 3. An empty page leaves pageNumber at 2, so the next
						// end-of-list asks for page 2 again.
						if (equipmentResponse != null && !ReportUtils.isNullOrEmpty(equipmentResponse.getEquipmentList())) {
							pageNumber = initialPage + 1;
						}
					} catch (Exception e) {
						// A tag that is not an Integer fails the cast, and the page then simply
						// moves forward by one.
						pageNumber += 1;
						ReportUtils.logMessage(e.getMessage());
					}
				}
				
				handleResponse(equipmentResponse, initialPage);

			}
			else
			{
				hideProgress();
				handleResponse(null, -1);
			}
				
			isRefreshing = false;
		}

		// Merges the response into equipmentBeans and refreshes the list. The inactive status
		// header is shown when the response is null or the merged list is empty.
		private void handleResponse(EquipmentResponse equipmentResponse, int initialPage) {
			if (equipmentResponse != null) {
				// On the first response the response's list is taken as equipmentBeans, or an
				// empty list when it is null.
				if(equipmentBeans == null)
					equipmentBeans = equipmentResponse.getEquipmentList() != null ? equipmentResponse.getEquipmentList() : new ArrayList<Equipment>();
				else
				{
					/** Check for Adding New items to list*/
					if(initialPage == 1)
						equipmentBeans.clear();
					else
						Analytics.sendEvent("UI_Action", "Equipment_Inventory_Inactive", 1, "Load_More");
					// A page-1 response clears the rows first, so a refresh replaces them instead
					// of duplicating them. Other pages are merged.
					if(equipmentResponse.getEquipmentList() != null)
						filterAndAddData(equipmentResponse.getEquipmentList());
				}
				if(equipmentInventoryListener != null)
					equipmentInventoryListener.onComplete();
				if(equipmentStatusListener != null)
					equipmentStatusListener.updateInactiveTabs(true);
				setAdapter(EquipmentStatusFragment.setMultiComponentStatus(equipmentBeans));
				// A non-empty list returns here. Every other case falls through to show the status
				// header.
				if(!ReportUtils.isNullOrEmpty(equipmentBeans))
					return;
			}
			mPullToRefreshListView.replaceStatusHeader(BaseFragment.EquipmentStatus.INACTIVE);
		}

		@Override
		public void onFailure(ServiceResponse transactionResponse) {
			if (swipeRefreshLayout != null)
				swipeRefreshLayout.setRefreshing(false);
			hideProgress();
			if (mPullToRefreshListView != null)
				mPullToRefreshListView.hideFooter();
			ReportUtils.showNetworkError(mContext, transactionResponse);
			// The header appears on failure only when nothing is listed, so rows already loaded
			// stay visible after a failed load-more.
			if (equipmentInventoryAdapter == null || (equipmentInventoryAdapter != null && equipmentInventoryAdapter.isEmpty())) {
				mPullToRefreshListView.replaceStatusHeader(BaseFragment.EquipmentStatus.INACTIVE);
			}
			isRefreshing = false;
		}

	};
	
	/**
	 * Removes every existing row whose id matches an incoming id, ignoring case, then appends all
	 * incoming rows. For example, [A,B] plus [b,C] gives [A,b,C]. The loop walks a clone because
	 * removing from the list being iterated would throw ConcurrentModificationException.
	 */
	private void filterAndAddData(ArrayList<Equipment> equipmentList) {
		
		ArrayList<Equipment> cloneList = (ArrayList<Equipment>) equipmentBeans.clone();
		for (Equipment equipment : equipmentList) {
			String equipmentId = equipment.getEquipmentId();
			for (Equipment cloneEquipmemt : cloneList) {
				if (equipmentId.equalsIgnoreCase(cloneEquipmemt.getEquipmentId()))
					equipmentBeans.remove(cloneEquipmemt);
			}
		}
		
		equipmentBeans.addAll(equipmentList);
	}

	private void initializeViewElements(View view) {
		mPullToRefreshListView = (MPullToRefreshListView) view.findViewById(R.id.lvPullToRefresh);
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View childView, int position, long id) {

				ReportUtils.logMessagePair("MCD", "OnitemInactive");
				try {
					// Any exception here is logged and not propagated, such as a position past the
					// list or an empty engine list.
					if (!ReportUtils.isNullOrEmpty(equipmentBeans) && equipmentBeans.get(position) != null) {
						Bundle bundle = new Bundle();
						equipmentStatusListener.closeStatusDefinition();
						// An unselected row opens the summary for its first engine. A selected row
						// opens the multi-engine screen instead.
						if(!equipmentBeans.get(position).isSelected())
						{
							bundle.putSerializable("equipment_bean", equipmentBeans.get(position));
							bundle.putSerializable("engine_bean", equipmentBeans.get(position).getEngineList().get(0));

							changeContentFragment(DiagnosticsSummaryFragment.class, bundle, true, 1);
						}
						else
						{
							Equipment bean = equipmentBeans.get(position);
							// Clears the engine list on the list item itself before it is passed
							// on.
							bean.setEngineList(null);
							bundle.putSerializable("equipment_bean", bean);
							bundle.putBoolean("is_multi_component", true);
							changeContentFragment(MultiEngineFragment.class, bundle, true, 1);
						}

					}
				} catch (Exception exp) {
					ReportUtils.logMessage(exp.getMessage());
				}

			}
		});

		mPullToRefreshListView.setEndOfListViewListener(new MPullToRefreshListView.EndOfListViewListener() {
			@Override
			public void onScrollStopped() {

			}

			@Override
			public void onEndReached(int currentPage) {

				// Demo mode never loads further pages.
				if (!ReportUtils.isDemoMode()) {
					mPullToRefreshListView.setFooterProgress(mContext.getString(R.string.loading));
					// Requests pageNumber, which onSuccess has already set to the next page.
					fetchData(false, pageNumber);
				}

			}
		});

		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// In demo mode the spinner is stopped at once and nothing is fetched.
				if (ReportUtils.isDemoMode()) {
					swipeRefreshLayout.setRefreshing(false);
					return;
				}
				pageNumber = 1;
				// isRefreshing is set first, so a swipe refresh asks for page 1 with readFromDb
				// false, and onStart skips the full-screen progress.
				isRefreshing = true;
				fetchData(!isRefreshing, pageNumber);
			}
		});
		// The first load runs with isRefreshing false, so readFromDb is true.
		fetchData(!isRefreshing, pageNumber);

	}

	private void setAdapter(ArrayList<Equipment> equipmentBeans) {
		// setMultiComponentStatus is applied again to the list it receives. The adapter is built
		// once from that list; later calls only reattach an empty adapter and notify it.
		equipmentBeans = EquipmentStatusFragment.setMultiComponentStatus(equipmentBeans);
		if (this.equipmentInventoryAdapter == null) {
			this.equipmentInventoryAdapter = new EquipmentListAdapter(mContext, equipmentBeans, EquipmentListAdapter.StatusFilter.INACTIVE);
			if (mPullToRefreshListView != null)
				mPullToRefreshListView.setAdapter(this.equipmentInventoryAdapter);
		} else {

			//Add Adapter if empty
			if(mPullToRefreshListView != null && (mPullToRefreshListView.getAdapter() == null || mPullToRefreshListView.getAdapter().isEmpty()))
				mPullToRefreshListView.setAdapter(this.equipmentInventoryAdapter);
			this.equipmentInventoryAdapter.notifyDataSetChanged();

		}

	}

	/**
	 * Prepares the equipment request for the given page; the results arrive in mCallBackListener.
	 */
	public void fetchData(boolean readFromDb, int pageNumber) {
		// A page-1 load scrolls back to the top. The selection is posted so it runs after the
		// list's pending layout.
		if (pageNumber == 1 && mPullToRefreshListView != null) {
			mPullToRefreshListView.clearFocus();
			mPullToRefreshListView.post(new Runnable() {
				@Override
				public void run() {
					mPullToRefreshListView.setSelection(0);
				}
			});
		}
		// Stored before the request starts, because onStart reads it to decide whether to
		// show progress.
		this.pageNumber = pageNumber;
		// pageNumber is also passed as the request tag, which onSuccess reads back through
		// getRequestTag. readFromDb decides whether the request may read from the database.
		ServiceExecutor.executeAsync(new ServiceRequest(mContext, "getEquipments", new Object[] { "30", "" + pageNumber,
				ReportUtils.buildFilterList("0"), PreferenceStore.getStringOrEmpty("sortBy"),
				PreferenceStore.getStringOrEmpty("sortByType"), "", ReportUtils.buildStatusFilterList("ALL"), ReportUtils.getInactiveWeeks(mContext),
		readFromDb,"0" }, mCallBackListener, pageNumber), EquipmentInventoryController.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		if (fragmentView == null) {
			// The inflated view is kept in fragmentView, so later onCreateView calls reuse it
			// without rewiring listeners or fetching again.
			fragmentView = inflater.inflate(R.layout.pull_refresh_list_layout, container, false);
			fragmentView = getCompleteView(fragmentView, true);
			initializeViewElements(fragmentView);
		}
		return fragmentView;
	}

	/**
	 * The tab listener is told when inactive data arrives. Item taps also use it to close the
	 * status definition.
	 */
	public void setListener(TabStatusListener equipmentStatusListener) {
		this.equipmentStatusListener = equipmentStatusListener;

	}
}
