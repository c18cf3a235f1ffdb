/*
 * Lists equipment from the "getEquipments" service page by page, appending the next page when the
 * user scrolls to the end and restarting from page 1 on pull-to-refresh. fetchData sends the page
 * number both as a request argument and as the request tag. The callback reads the tag back to
 * learn which page arrived, merges that page into equipmentBeans, and redraws through a single
 * long-lived adapter. Tapping an item opens the diagnostics summary for equipment not marked as
 * selected, and MultiEngineFragment for equipment that is. Responses update the list only after a
 * TabStatusListener has been supplied through setListener.
 */
package com.draravel.connecteddiagnostics.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.adapter.EquipmentSummaryAdapter;
import com.draravel.connecteddiagnostics.controllers.EquipmentStatusController;
import com.draravel.connecteddiagnostics.core.BaseFragment;
import com.draravel.connecteddiagnostics.custom.MPullToRefreshListView;
import com.draravel.connecteddiagnostics.analytics.TabStatusListener;
import com.draravel.connecteddiagnostics.model.Equipment;
import com.draravel.connecteddiagnostics.model.EquipmentResponse;
import com.draravel.connecteddiagnostics.network.api.ServiceCallback;
import com.draravel.connecteddiagnostics.network.api.ServiceExecutor;
import com.draravel.connecteddiagnostics.network.api.ServiceRequest;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.util.Analytics;
import com.draravel.connecteddiagnostics.util.DateUtils;
import com.draravel.connecteddiagnostics.util.DeviceUtils;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.draravel.connecteddiagnostics.util.ReportUtils;

import java.util.ArrayList;

public class OkFragment extends BaseFragment {

	/**
	 * True only during a pull-to-refresh, to suppress the full-screen progress in onStart; it is
	 * reset in both onSuccess and onFailure.
	 */
	private boolean isRefreshing = false;

	/**
	 * Cached so that onCreateView builds the list and starts the first request only once.
	 */
	private View fragmentView = null;

	/**
	 * List view to display the equipment list data
	 */
	private MPullToRefreshListView mPullToRefreshListView;

	/**
	 * Equipment Tab adapter
	 */
	private EquipmentSummaryAdapter equipmentListAdapter;

	/**
	 * SwipeRefreshLayout used to implement the pull to refresh in the ListView.
	 */
	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Equipment bean Array list
	 */
	private ArrayList<Equipment> equipmentBeans;

	/**
	 * Listener to be informed about equipment tabs status
	 */
	private TabStatusListener equipmentStatusListener;

	/**
	 * Page number of the next request
	 */
	private int pageNumber = 1;

	/**
	 * Service call back to update the UI after fetching data from server
	 */
	private ServiceCallback mCallBackListener = new ServiceCallback() {

		@Override
		public void onStart() {
			// This start time is later paired with databaseTime when a cached response arrives.
			initialTime = DateUtils.getCurrentMillis();

			// remove top error(network error icon).
			showOrHideTopError(mContext, false, "", "", "", "");

			// Full-screen progress is shown only for a first-page load that is not a
			// pull-to-refresh. Later pages rely on the footer progress set in onEndReached.
			if (!isRefreshing && pageNumber == 1) {
				showProgress();
			}
		}

		@Override
		public void onSuccess(final ServiceResponse response) {

			if (mPullToRefreshListView != null)
				mPullToRefreshListView.hideFooter();

			// remove progress bar and pull to refresh library
			// progress bar
			if (swipeRefreshLayout != null) {
				swipeRefreshLayout.setRefreshing(false);
			}

			if (response != null) {
				EquipmentResponse equipmentResponce = (EquipmentResponse) response
						.getData();

				hideProgress();

				// If the response come from database, record the time and
				// send it to analytics
				if (response.isCached()) {
					// Timing is sent only for responses marked cached, under the
					// "Database_Performance" label.
					databaseTime = DateUtils.getCurrentMillis();
					sentPerformanceForAnalytics("Equipment_Status_OK",
							initialTime, databaseTime,
							"Database_Performance", "");

				}

				// Removes the empty-state header that an earlier empty or failed load may have
				// added.
				if (mPullToRefreshListView != null)
					mPullToRefreshListView
							.removeStatusHeader(EquipmentStatus.OK);

				// Stays -1 when the response has no tag. updateList then treats the response as a
				// later page and does not clear the list.
				int loadedPageNumber = -1;
				if (response.getRequestTag() != null) {
					try {
						// The tag is the page number given to fetchData. The next page advances
						// only when this page had equipment: page 2 with items sets pageNumber to
						// 3, while an empty page 2 leaves it at 2, so the next scroll end asks for
						// page 2 again.
						loadedPageNumber = (Integer) response.getRequestTag();

						if (equipmentResponce != null
								&& !ReportUtils.isNullOrEmpty(equipmentResponce
										.getEquipmentList()))
							pageNumber = loadedPageNumber + 1;
					} catch (Exception e) {
						// A tag that is not an Integer makes the cast throw; the page counter is
						// then simply incremented.
						pageNumber++;
						ReportUtils.logMessage(e.getMessage());
					}
				}
				updateList(equipmentResponce, loadedPageNumber);

			} else {
				hideProgress();
				// A null response tells the tabs no data came and shows the empty-state header.
				updateList(null, -1);
			}
			isRefreshing = false;
		}

		/**
		 * Updates the list view with list view data
		 * 
		 * @param equipmentResponce
		 * @param loadedPageNumber
		 */
		private void updateList(EquipmentResponse equipmentResponce,
				int loadedPageNumber) {
			// Without a listener the response is dropped and the list is not updated.
			if (equipmentStatusListener != null) {

				if (equipmentResponce != null) {
					equipmentStatusListener.updateTabs(true);
					// The first list received becomes equipmentBeans itself, or an empty list when
					// the response has none. Every later page changes that same instance in place.
					if (equipmentBeans == null) {
						equipmentBeans = equipmentResponce.getEquipmentList() != null ? equipmentResponce.getEquipmentList() : new ArrayList<Equipment>();
					} else {
						// Page 1 means a refresh, so old items are cleared before merging. Any
						// other page is reported to analytics as a "Load_More" action.
						if (loadedPageNumber == 1) {
							equipmentBeans.clear();
						} else {
							Analytics
									.sendEvent("UI_Action",
											"Equipment_Status_OK",
											1, "Load_More");
						}

						if (equipmentResponce.getEquipmentList() != null)
							filterAndAddData(equipmentResponce
									.getEquipmentList());
					}

					setData(ReportUtils.sortEquipmentsByName(equipmentBeans));

					// When the merged list has items the method stops here; an empty list falls
					// through to show the empty-state header.
					if (equipmentBeans != null
							&& (equipmentBeans == null || equipmentBeans.size() != 0)) {
						return;
					}
				} else {
					equipmentStatusListener.updateTabs(false);

				}

				mPullToRefreshListView.replaceStatusHeader(EquipmentStatus.OK);
			}
		}

		@Override
		public void onFailure(final ServiceResponse response) {

			if (swipeRefreshLayout != null) {
				swipeRefreshLayout.setRefreshing(false);
			}

			// remove progress bar and pull to refresh library
			// progress bar
			hideProgress();
			if (mPullToRefreshListView != null)
				mPullToRefreshListView.hideFooter();

			ReportUtils.showNetworkError(mContext, response);
			// On failure the empty-state header appears only when nothing is displayed yet; items
			// already shown stay visible.
			if (equipmentListAdapter == null
					|| (equipmentListAdapter != null && equipmentListAdapter
							.isEmpty()))
				mPullToRefreshListView.replaceStatusHeader(EquipmentStatus.OK);
			isRefreshing = false;
		}

	};

	/**
	 * Marks each incoming item as selected when it has more than one engine, which the item click
	 * uses to choose multi-engine navigation. Existing items with the same id, compared
	 * case-insensitively, are then removed and the whole page appended. For example, existing [A,
	 * B] plus incoming [b, C] gives [A, b, C]. The inner loop walks a clone, so removing from
	 * equipmentBeans does not disturb it.
	 */
	private void filterAndAddData(ArrayList<Equipment> equipmentList) {
		ArrayList<Equipment> equipmentListTemp = (ArrayList<Equipment>) equipmentBeans
				.clone();
		for (Equipment equippmentBean : equipmentList) {
			if (!ReportUtils.isNullOrEmpty(equippmentBean.getEngineList())
					&& equippmentBean.getEngineList().size() > 1) {
				equippmentBean.setSelected(true);
			} else {
				equippmentBean.setSelected(false);
			}
			String equipmentId = equippmentBean.getEquipmentId();

			for (Equipment equipmentTemp : equipmentListTemp) {
				if (equipmentId
						.equalsIgnoreCase(equipmentTemp.getEquipmentId())) {
					equipmentBeans.remove(equipmentTemp);
				}
			}
		}

		equipmentBeans.addAll(equipmentList);
	}

	/**
	 * Initializes all the view elements
	 * 
	 * @param fragmentView
	 */
	private void initialiseViewElements(View fragmentView) {
		mPullToRefreshListView = (MPullToRefreshListView) fragmentView
				.findViewById(R.id.lvPullToRefresh);

		// subposition indexes equipmentBeans directly. Any exception, such as an out-of-range
		// position, is logged and the click is ignored.
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int subposition,
					long id) {
				ReportUtils.logMessagePair("MCD", "OnitemOK");
				try {
					if (!ReportUtils.isNullOrEmpty(equipmentBeans)
							&& equipmentBeans.get(subposition) != null) {

						Bundle bundle = new Bundle();
						equipmentStatusListener.closeStatusDefinition();
						// letting know that click is registered and no
						// need to wait for background's response.
						if (swipeRefreshLayout != null) {
							swipeRefreshLayout.setRefreshing(false);
						}
						// remove progress bar
						hideProgress();
						// Equipment that is not selected opens the summary with its first engine;
						// this needs a non-empty engine list, otherwise the catch below absorbs
						// the failure.
						if (!equipmentBeans.get(subposition).isSelected()) {
							bundle.putSerializable("equipment_bean",
									equipmentBeans
											.get(subposition));
							bundle.putSerializable("engine_bean",
									equipmentBeans
											.get(subposition).getEngineList()
											.get(0));
							changeContentFragment(
									DiagnosticsSummaryFragment.class, bundle,
									true, 1);
						} else {
							Equipment equipment = equipmentBeans
									.get(subposition);
							// The engine list is cleared on the stored bean itself before handing
							// it over, so MultiEngineFragment starts with no engines and fills
							// them from its own request.
							equipment.setEngineList(null);
							bundle.putSerializable("equipment_bean", equipment);
							bundle.putBoolean("is_multi_component", true);
							changeContentFragment(MultiEngineFragment.class,
									bundle, true, 1);
						}
					}
				} catch (Exception e) {
					ReportUtils.logMessage(e.getMessage());
				}
			}
		});
		mPullToRefreshListView
				.setCustomClickListener(new MPullToRefreshListView.CustomClickListener() {
				});

		mPullToRefreshListView
				.setEndOfListViewListener(new MPullToRefreshListView.EndOfListViewListener() {

					@Override
					public void onEndReached(int position) {
						if (!ReportUtils.isDemoMode()) {
							mPullToRefreshListView
									.setFooterProgress(mContext
											.getString(R.string.loading));
							// Passes false so no full-screen progress is shown; the footer text
							// marks the load instead.
							fetchData(false, pageNumber);
						}
					}

					@Override
					public void onScrollStopped() {

					}

				});

		swipeRefreshLayout = (SwipeRefreshLayout) fragmentView
				.findViewById(R.id.swipe_container);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						if (ReportUtils.isDemoMode())
							swipeRefreshLayout.setRefreshing(false);
						else {
							// The page resets to 1 only when the network is connected; an offline
							// refresh re-requests the current page.
							if (DeviceUtils.isNetworkConnected(mContext))
								pageNumber = 1;

							// Set before the call so that fetchData receives false and onStart
							// skips the full-screen progress.
							isRefreshing = true;
							fetchData(!(isRefreshing), pageNumber);
						}

					}
				});

		// The first load requests page 1 with full-screen progress, because isRefreshing is still
		// false here.
		fetchData(!(isRefreshing), pageNumber);

	}

	/**
	 * Used to set the data in the list view
	 * 
	 * @param equipmentBeans
	 *            Equipment array list need to be displayed in the list view
	 */
	private void setData(ArrayList<Equipment> equipmentBeans) {

		equipmentBeans = EquipmentStatusFragment
				.setMultiComponentStatus(equipmentBeans);

		// The adapter is built once from the list given on the first call. Later calls reattach it
		// only when the list view has no adapter or an empty one, then notify it of changes.
		if (equipmentListAdapter == null) {

			equipmentListAdapter = new EquipmentSummaryAdapter(mContext,
					equipmentBeans);

			if (mPullToRefreshListView != null)
				mPullToRefreshListView.setAdapter(equipmentListAdapter);
		} else {
			if (mPullToRefreshListView != null
					&& (mPullToRefreshListView.getAdapter() == null || mPullToRefreshListView
							.getAdapter().isEmpty()))
				mPullToRefreshListView.setAdapter(equipmentListAdapter);
			equipmentListAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Fetch the Equipment data from the server using async call
	 */
	public void fetchData(boolean isShowProgress, int pageNumber) {

		if (pageNumber == 1 && mPullToRefreshListView != null) {
			mPullToRefreshListView.clearFocus();
			// The scroll to the top is posted so that it runs after the pending layout pass.
			mPullToRefreshListView.post(new Runnable() {
				@Override
				public void run() {
					mPullToRefreshListView.setSelection(0);
				}
			});
		}

		this.pageNumber = pageNumber;

		String sortFieldValue = PreferenceStore.getStringOrEmpty("sortBy");
		// The stored sort key "EQUIP_FAULT_OCCURRENCE_TIME" is never sent; "LAST_HEARD_TIME" is
		// used in its place.
		if (PreferenceStore.getStringOrEmpty("sortBy").equalsIgnoreCase(
				"EQUIP_FAULT_OCCURRENCE_TIME")) {
			sortFieldValue = "LAST_HEARD_TIME";
		}
		// Arguments are positional; the page goes both as a string argument and as the request tag
		// that onSuccess reads back.
		ServiceRequest serviceRequest = new ServiceRequest(mContext,
				"getEquipments", new Object[] { "30", pageNumber + "",
						ReportUtils.buildFilterList("1"), sortFieldValue,
						PreferenceStore.getStringOrEmpty("sortByType"), "",
						ReportUtils.buildStatusFilterList("5"),
						ReportUtils.getInactiveWeeks(mContext), isShowProgress },
				mCallBackListener, pageNumber);

		ServiceExecutor.executeAsync(serviceRequest,
				EquipmentStatusController.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (fragmentView == null) {
			fragmentView = inflater.inflate(R.layout.pull_refresh_list_layout,
					container, false);

			fragmentView = getCompleteView(fragmentView, true);

			initialiseViewElements(fragmentView);

		}

		return fragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws on return so that changes made to the stored beans while away, such as the
		// cleared engine lists, are reflected.
		if (equipmentListAdapter != null) {
			equipmentListAdapter.notifyDataSetChanged();
		}
		if (mPullToRefreshListView != null) {
			mPullToRefreshListView.invalidate();
		}
	}

	/**
	 * Set the equipment status fragment related tab listener
	 * 
	 * @param equipmentStatusListener
	 */
	public void setListener(TabStatusListener equipmentStatusListener) {
		// Must be called before data arrives, because updateList ignores responses while no
		// listener is set.
		this.equipmentStatusListener = equipmentStatusListener;
	}

}
