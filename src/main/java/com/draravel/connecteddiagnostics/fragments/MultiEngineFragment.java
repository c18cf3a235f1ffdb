/*
 * Shows the engines of one piece of equipment in an expandable pull-to-refresh list, under a
 * header describing that equipment, and opens the diagnostics summary when an engine or
 * sub-component is tapped. onCreateView reads the Equipment passed under "equipment_bean", builds
 * the header, and draws whatever engine list the bean already holds. It then requests fresh
 * engines asynchronously through MultiEngineController. The callback copies the returned engines
 * into that same bean and redraws through setData, so the bean is the state shared by the header,
 * the list and every click handler. Pull-to-refresh repeats the same request.
 */
package com.draravel.connecteddiagnostics.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.adapter.EngineListAdapter;
import com.draravel.connecteddiagnostics.core.BaseFragment;
import com.draravel.connecteddiagnostics.custom.MPullToRefreshExpandableListView;
import com.draravel.connecteddiagnostics.image.ImageLoader;
import com.draravel.connecteddiagnostics.analytics.AnalyticsScreenProvider;
import com.draravel.connecteddiagnostics.model.Engine;
import com.draravel.connecteddiagnostics.model.Equipment;
import com.draravel.connecteddiagnostics.network.api.ServiceCallback;
import com.draravel.connecteddiagnostics.network.api.ServiceExecutor;
import com.draravel.connecteddiagnostics.network.api.ServiceRequest;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.draravel.connecteddiagnostics.util.ReportUtils;
import com.draravel.connecteddiagnostics.controllers.MultiEngineController;

import java.util.ArrayList;
import java.util.Collections;

public class MultiEngineFragment extends BaseFragment implements
		AnalyticsScreenProvider {

	/**
	 * Cached so that onCreateView inflates and fetches only once; later calls return this view
	 * with its state unchanged.
	 */
	private View fragmentView = null;

	/**
	 * Inflated separately and added to the list as a non-selectable header row, so flat list
	 * positions are shifted by one.
	 */
	private View headerView;

	private TextView customerName;

	private TextView tvEngineName;

	/**
	 * List view to display the engine list data
	 */
	private MPullToRefreshExpandableListView mPullToRefreshListView;

	private TextView equimentName;

	private TextView equipmentDescription;

	private TextView vin;

	private View divider;

	private TextView vinLabel;

	private ImageView equipmentImage;

	private ImageView editImage;

	/**
	 * SwipeRefreshLayout used to implement the pull to refresh in the ListView.
	 */
	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Equipment bean instance
	 */
	private Equipment equipmentBean;

	/**
	 * Service call back to update the UI after fetching data from server
	 */
	private ServiceCallback mCallBackListener = new ServiceCallback() {

		@Override
		public void onStart() {
			showProgress();
		}

		@Override
		public void onSuccess(final ServiceResponse response) {
			// remove progress bar and pull to refresh library progress bar
			hideProgress();
			// swipeRefreshLayout is assigned only inside setData, hence the null check before
			// stopping its spinner.
			if (swipeRefreshLayout != null) {
				swipeRefreshLayout.setRefreshing(false);
			}

			// The "getEngines" response is expected to carry an Equipment whose engine list is the
			// only part used.
			Equipment equipmentData = (Equipment) response.getData();

			// A clone of the returned list is stored, so the in-place sort in setData reorders the
			// bean's list and not the response's. If the response has no list, the bean keeps its
			// previous engines and setData redraws them unchanged.
			if (equipmentData != null && equipmentData.getEngineList() != null)
				equipmentBean.setEngineList((ArrayList<Engine>) equipmentData.getEngineList().clone());

			// Clears any top error banner that an earlier failed request left showing.
			showOrHideTopError(mContext, false, "", "", "", "");
			setData();
		}

		@Override
		public void onFailure(final ServiceResponse response) {
			hideProgress();
			if (swipeRefreshLayout != null) {
				swipeRefreshLayout.setRefreshing(false);
			}
			// On failure the list keeps showing whatever it displayed before.
			ReportUtils.showNetworkError(mContext, response);
		}
	};

	@Override
	public String getAnalyticsScreenName() {
		return "Multi_Engine_Summary_Screen";
	}

	/**
	 * Fetches the data from server based on the selected equipment Calls
	 * MultiEngineController class to fetch the data from server
	 */
	private void fetchData() {
		// A null key is replaced by an empty string on the bean itself, so the first request
		// argument is never null.
		if (equipmentBean.getEquipmentSk() == null) {
			equipmentBean.setEquipmentSk("");
		}

		// Arguments are positional: equipment key, equipment id, inactive weeks from ReportUtils,
		// and true; the request tag is null because this screen is not paged.
		ServiceRequest serviceRequest = new ServiceRequest(mContext,
				"getEngines", new Object[] { equipmentBean.getEquipmentSk(),
						equipmentBean.getEquipmentId(), ReportUtils.getInactiveWeeks(mContext), true },
				mCallBackListener, null);
		ServiceExecutor.executeAsync(serviceRequest,
				MultiEngineController.class);
	}

	/**
	 * Initializes all the view elements
	 * 
	 * @param fragmentView
	 */
	private void initialiseViewElements(View fragmentView) {
		mPullToRefreshListView = (MPullToRefreshExpandableListView) fragmentView.findViewById(R.id.lvPullToRefresh);

		// Inflated without a parent, so the list supplies the layout params once the view is added
		// as a header.
		headerView = LayoutInflater.from(mContext).inflate(
				R.layout.multi_engine_header, null, false);

		equipmentImage = (ImageView) headerView
				.findViewById(R.id.ivEquipmentImage);
		editImage = (ImageView) headerView.findViewById(R.id.ivEditImage);
		equimentName = (TextView) headerView
				.findViewById(R.id.tvEquipmentName);
		equipmentDescription = (TextView) headerView
				.findViewById(R.id.tvEquipmentDescription);

		vin = (TextView) headerView.findViewById(R.id.tvVINExpand);
		vinLabel = (TextView) headerView.findViewById(R.id.tvVIN);
		// Added here, before setData attaches any adapter, with isSelectable false so the header
		// cannot be clicked.
		mPullToRefreshListView.addHeaderView(headerView, null, false);

		customerName = (TextView) headerView.findViewById(R.id.tvCustomerName);
		tvEngineName = (TextView) headerView.findViewById(R.id.tvEngineName);

		divider = headerView.findViewById(R.id.divider);

		// The breadcrumb shows the demo customer name in demo mode, otherwise the stored
		// "customerNameupdatted" value when it is not blank, otherwise it is hidden; " > "
		// separates it from the engine title.
		if (ReportUtils.isDemoMode()) {

			// if in demo mode set customer name from resources
			customerName.setText(new StringBuilder()
					.append(mContext.getResources().getString(
							R.string.demo_customer_name))
					.append(" > ").toString());
		} else if (ReportUtils.isNotBlank(PreferenceStore
				.getStringOrEmpty("customerNameupdatted"))) {
			customerName.setText(new StringBuilder().append(
					PreferenceStore.getStringOrEmpty("customerNameupdatted"))
					.append(" > ").toString());
		} else {
			customerName.setVisibility(View.GONE);
		}

	}

	/**
	 * Used to set the data in the list view
	 */
	private void setData() {
		ReportUtils.NameComparator comparator = new ReportUtils.NameComparator();

		final ArrayList<Engine> engineList = equipmentBean.getEngineList();
		// setData runs on every successful response, so this listener is set again each time and
		// simply replaces the previous one.
		swipeRefreshLayout = (SwipeRefreshLayout) fragmentView
				.findViewById(R.id.swipe_container);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						fetchData();
						// In demo mode the spinner is stopped at once instead of waiting for the
						// callback.
						if (ReportUtils.isDemoMode())
							swipeRefreshLayout.setRefreshing(false);
					}
				});
		if (!ReportUtils.isNullOrEmpty(engineList)) {

			// Sorts the bean's own list in place, so the positions the click handlers index into
			// match the order shown.
			Collections.sort(engineList, comparator);

			divider.setVisibility(View.GONE);

			// A new adapter is built on each call, and new listeners capture the current
			// engineList, so handlers never read a list from before the latest response.
			EngineListAdapter engineAdapter = new EngineListAdapter(mContext,
					engineList);
			mPullToRefreshListView.setAdapter(engineAdapter);

			// Group click of the listview
			mPullToRefreshListView
					.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
						// Navigates with the whole equipment plus the tapped engine only when that
						// engine's most severe fault priority is not "0". Returning true marks the
						// click as handled, so the group does not expand or collapse.
						@Override
						public boolean onGroupClick(ExpandableListView parent,
								View v, int groupPosition, long id) {
							try {
								Bundle bundle = new Bundle();
								bundle.putSerializable("equipment_bean",
										equipmentBean);
								bundle.putBoolean("is_subcomponent", false);
								if (engineList != null
										&& engineList.get(groupPosition) != null) {

									bundle.putSerializable("engine_bean",
											engineList.get(groupPosition));
									if (!"0"
											.equals(engineList
													.get(groupPosition)
													.getMostSevereFaultPriority())) {
										if (swipeRefreshLayout != null)
											swipeRefreshLayout
													.setRefreshing(false);

										changeContentFragment(
												DiagnosticsSummaryFragment.class,
												bundle, true, 1);
									}
								}
							} catch (Exception e) {

							}
							return true;
						}
					});
			// Child click of the listview
			mPullToRefreshListView
					.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

						@Override
						public boolean onChildClick(ExpandableListView parent,
								View v, int groupPosition, int childPosition,
								long id) {
							try {
								Bundle bundle = new Bundle();
								bundle.putSerializable("equipment_bean",
										equipmentBean);
								bundle.putBoolean("is_subcomponent", true);
								if (engineList != null
										&& engineList.get(groupPosition) != null
										&& !ReportUtils
												.isNullOrEmpty(engineList.get(
														groupPosition).getSubComponent())) {

									// childPosition indexes the tapped group's sub-component list,
									// not engineList.
									Engine engine = engineList
											.get(groupPosition)
											.getSubComponent()
											.get(childPosition);

									bundle.putSerializable("engine_bean",
											engine);
									// The parent engine's serial number is passed along so the
									// summary screen can identify the sub-component's owner.
									bundle.putString(
											"parent_esn",
											engineList.get(groupPosition)
													.getEngineSerialNumber());
									if (!"0".equals(engine.getEngineStatus())) {

										changeContentFragment(
												DiagnosticsSummaryFragment.class,
												bundle, true, 1);
									}
									if (!"0".equals(engine
											.getMostSevereFaultPriority())) {
										if (swipeRefreshLayout != null)
											swipeRefreshLayout
													.setRefreshing(false);

										changeContentFragment(
												DiagnosticsSummaryFragment.class,
												bundle, true, 1);
									}
								}
							} catch (Exception e) {
							}
							return true;
						}
					});

			mPullToRefreshListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						// Positions here count the header row. For example, the first engine
						// arrives as position 1 and becomes index 0.
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int subPosition, long id) {

							// skip the header row
							subPosition -= 1;

							try {
								Bundle bundle = new Bundle();
								bundle.putSerializable("equipment_bean",
										equipmentBean);
								if (engineList != null
										&& engineList.get(subPosition) != null) {

									bundle.putSerializable("engine_bean",
											engineList.get(subPosition));
									if (!"0".equals(engineList.get(subPosition)
											.getMostSevereFaultPriority())) {
										if (swipeRefreshLayout != null)
											swipeRefreshLayout
													.setRefreshing(false);

										changeContentFragment(
												DiagnosticsSummaryFragment.class,
												bundle, true, 1);
									}
								}
							} catch (Exception e) {

							}
						}
					});
		} else {

			// The cast picks the ExpandableListAdapter overload of setAdapter, which a bare null
			// could not select. The divider is shown only when there are no engines.
			mPullToRefreshListView.setAdapter((ExpandableListAdapter) null);
			divider.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Used to set the selected equipment details into the view element
	 */
	private void setEngineData() {
		// Blank fields are handled differently: a blank id leaves the layout's text, a blank
		// description hides the description, and a blank VIN hides only its label.
		if (equipmentBean != null) {
			tvEngineName.setText(R.string.equipment_summary);
			if (ReportUtils.isNotBlank(equipmentBean.getEquipmentId()))
				equimentName.setText(equipmentBean.getEquipmentId());

			if (ReportUtils.isNotBlank(equipmentBean.getDescription()))
				equipmentDescription.setText(equipmentBean.getDescription());
			else
				equipmentDescription.setVisibility(View.GONE);

			if (ReportUtils.isNotBlank(equipmentBean.getVin()))
				vin.setText(equipmentBean.getVin());
			else
				vinLabel.setVisibility(View.GONE);

			ImageLoader imageLoader = new ImageLoader(mContext);

			// R.drawable.engine_icon is passed as the fallback image for the equipment picture.
			imageLoader.load(equipmentBean.getImageUrl(), equipmentImage,
					R.drawable.engine_icon, true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (fragmentView == null) {
			fragmentView = inflater.inflate(R.layout.multi_engine_layout,
					container, false);

			fragmentView = getCompleteView(fragmentView, true);

			if (getArguments() != null) {
				equipmentBean = (Equipment) getArguments().getSerializable(
						"equipment_bean");

			}
			// Without an equipment argument nothing is initialised and the bare view is returned.
			if (equipmentBean != null) {
				initialiseViewElements(fragmentView);
				setEngineData();
				// setData runs before fetchData so engines already on the bean appear while the
				// request is in flight.
				setData();
				fetchData();
			}

		}

		return fragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();

		showHomeAsUpIcon(mContext, true);

	}
}
