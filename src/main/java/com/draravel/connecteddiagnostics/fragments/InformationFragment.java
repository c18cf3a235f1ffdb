/*
 * Shows a paged, pull-to-refresh list of equipment loaded through the "getEquipments" service on
 * EquipmentStatusController. onCreateView builds the view once, and initialiseViewElements wires
 * item clicks, end-of-list paging and swipe refresh before it issues the first fetch. fetchData
 * records the page and sends it as the request tag. onSuccess reads that tag back, moves
 * pageNumber forward only when the page held items, merges the results into equipmentBeans, sorts
 * them and passes them to setData. isRefreshing is shared by the swipe handler and the callback,
 * and results are shown only after setListener has supplied a TabStatusListener.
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
import com.draravel.connecteddiagnostics.model.Equipment;
import com.draravel.connecteddiagnostics.model.EquipmentResponse;
import com.draravel.connecteddiagnostics.controllers.EquipmentStatusController;
import com.draravel.connecteddiagnostics.core.BaseFragment;
import com.draravel.connecteddiagnostics.custom.MPullToRefreshListView;
import com.draravel.connecteddiagnostics.analytics.TabStatusListener;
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

public class InformationFragment extends BaseFragment {
    private MPullToRefreshListView mPullToRefreshListView;
    private EquipmentSummaryAdapter equipmentListAdapter;
    private ArrayList<Equipment> equipmentBeans;
    private View fragmentView;
    /**
     * Set only by a swipe refresh and cleared at the end of onSuccess and onFailure; while true,
     * onStart skips the full-screen progress.
     */
    private boolean isRefreshing = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The next page to request, starting at 1; fetchData sets it and onSuccess advances it.
     */
    private int pageNumber = 1;
    private TabStatusListener equipmentStatusListener;

    /*Callback implementation*/
    private ServiceCallback mCallBackListener = new ServiceCallback() {

        @Override
        public void onStart() {

            // Start of the request, kept so onSuccess can report the time taken to read cached
            // data.
            initialTime = DateUtils.getCurrentMillis();
            showOrHideTopError(mContext, false, "", "", "", "");
            if (!isRefreshing) {
                // Only a normal first-page load shows the full-screen progress; later pages use
                // the footer progress set in onEndReached.
                if (pageNumber == 1) {
                    showProgress();
                }
            }

        }


        @Override
        public void onSuccess(ServiceResponse response) {
            if (mPullToRefreshListView != null) {
                mPullToRefreshListView.hideFooter();
            }
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            if (response != null) {
                EquipmentResponse equipmentResponse = (EquipmentResponse) response.getData();
                // This local shadows the field and stays -1 when the response has no tag, so
                // handleEquipmentResult does not treat the result as page 1.
                int pageNumber = -1;
                hideProgress();

                if (response.isCached()) {
                    databaseTime = DateUtils.getCurrentMillis();
                    sentPerformanceForAnalytics("Equipment_Status_Information", initialTime, databaseTime, "Database_Performance", "");
                }

                if (mPullToRefreshListView != null) {
                    mPullToRefreshListView.removeStatusHeader(EquipmentStatus.INFORMATION);
                }
                if (response.getRequestTag() != null) {
                    try {
                        // The tag is the pageNumberNew passed last to ServiceRequest in fetchData.
                        // Example: page 2 returns items, so the field becomes 3; page 2 returns an
                        // empty list, so the field stays 2 and the next end-of-list event asks for
                        // page 2 again.
                        int page = (int) response.getRequestTag();
                        pageNumber = page;
                        if (equipmentResponse != null && !ReportUtils.isNullOrEmpty(equipmentResponse.getEquipmentList())) {
                            InformationFragment.this.pageNumber = page + 1;
                        }
                    } catch (Exception exception) {
                        // If the tag cannot be read as an int, the field still moves one page
                        // forward so paging continues.
                        InformationFragment.this.pageNumber++;
                        ReportUtils.logMessage(exception.getMessage());
                    }
                }
                handleEquipmentResult(equipmentResponse, pageNumber);
            } else {
                hideProgress();
                handleEquipmentResult(null, -1);
            }
            isRefreshing = false;
        }

        // Does nothing when no listener is set. A null response marks the tabs as having no data
        // and shows the empty status header.
        private void handleEquipmentResult(EquipmentResponse equipmentResponse, int page) {
            if (equipmentStatusListener != null) {
                if (equipmentResponse == null) {
                    equipmentStatusListener.updateTabs(false);
                    mPullToRefreshListView.replaceStatusHeader(EquipmentStatus.INFORMATION);
                } else {
                    equipmentStatusListener.updateTabs(true);
                    // On the first result the returned list becomes equipmentBeans directly. Later
                    // results go through filterAndAddData, and a page-1 result first clears the
                    // old rows.
                    if (null == equipmentBeans) {
                        equipmentBeans = equipmentResponse.getEquipmentList() != null ? equipmentResponse.getEquipmentList() : new ArrayList<Equipment>();
                    } else {
                        if (page == 1) {
                            equipmentBeans.clear();
                        } else {
                            Analytics.sendEvent("UI_Action", "Equipment_Status_Information", 1, "Load_More");
                        }
                        if (null != equipmentResponse.getEquipmentList())
                            filterAndAddData(equipmentResponse.getEquipmentList());
                    }
                    setData(ReportUtils.sortEquipmentsByName(equipmentBeans));
                    // A list that is still empty after merging shows the empty status header in
                    // place of rows.
                    if (equipmentBeans == null || (equipmentBeans != null && equipmentBeans.size() == 0)) {
                        mPullToRefreshListView.replaceStatusHeader(EquipmentStatus.INFORMATION);
                    }
                }
            }
        }

        @Override
        public void onFailure(ServiceResponse response) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            if (mPullToRefreshListView != null) {
                mPullToRefreshListView.hideFooter();
            }
            hideProgress();
            ReportUtils.showNetworkError(mContext, response);
            // The empty status header is shown only when nothing has been displayed yet, so rows
            // already on screen stay visible after a failed refresh or page load.
            if (equipmentListAdapter == null) {
                mPullToRefreshListView.replaceStatusHeader(EquipmentStatus.INFORMATION);
            } else if (equipmentListAdapter != null) {
                if (equipmentListAdapter.isEmpty()) {
                    mPullToRefreshListView.replaceStatusHeader(EquipmentStatus.INFORMATION);
                }
            }
            isRefreshing = false;
        }
    };

    /**
     * Method to filter the duplicates and add the data to the equipments list
     *
     * @param equipmentList
     */

    private void filterAndAddData(ArrayList<Equipment> equipmentList) {
        // The loop walks a copy, so removing items from equipmentBeans inside it does not disturb
        // the iteration. Ids match without regard to case, and each matched old entry is replaced
        // by the new one at the end. Example: [A1, B2] merged with [b2, C3] becomes [A1, b2, C3].
        ArrayList<Equipment> clonedList = (ArrayList<Equipment>) equipmentBeans.clone();
        for (Equipment newEquipment : equipmentList) {
            String newSerial = newEquipment.getEquipmentId();
            for (Equipment clonedEquipment : clonedList) {
                if (newSerial.equalsIgnoreCase(clonedEquipment.getEquipmentId())) {
                    equipmentBeans.remove(clonedEquipment);
                }
            }
        }
        equipmentBeans.addAll(equipmentList);
    }

    /**
     * Initialize view elements for the fragment.
     */
    private void initialiseViewElements(View fragmentView) {
        mPullToRefreshListView = (MPullToRefreshListView) fragmentView.findViewById(R.id.lvPullToRefresh);

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ReportUtils.logMessagePair("MCD", "OnitemInformation");
                try {
                    // Clicks on an empty list or a null row are ignored. Any exception in this
                    // handler, including a row with no engines, is logged and the click is
                    // dropped.
                    if (ReportUtils.isNullOrEmpty(equipmentBeans) || equipmentBeans.get(position) == null) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    equipmentStatusListener.closeStatusDefinition();
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    hideProgress();
                    // A selected equipment opens MultiEngineFragment with its engine list cleared.
                    // Any other equipment opens DiagnosticsSummaryFragment with its first engine.
                    if (equipmentBeans.get(position).isSelected()) {
                        Equipment equipment = equipmentBeans.get(position);
                        equipment.setEngineList(null);
                        bundle.putSerializable("equipment_bean", equipment);
                        bundle.putBoolean("is_multi_component", true);
                        changeContentFragment(MultiEngineFragment.class, bundle, true, 1);
                    } else {
                        bundle.putSerializable("equipment_bean", equipmentBeans.get(position));
                        bundle.putSerializable("engine_bean", equipmentBeans.get(position).getEngineList().get(0));
                        changeContentFragment(DiagnosticsSummaryFragment.class, bundle, true, 1);
                    }
                } catch (Exception exception) {
                    ReportUtils.logMessage(exception.getMessage());
                }
            }
        });
        mPullToRefreshListView.setEndOfListViewListener(new MPullToRefreshListView.EndOfListViewListener() {
            @Override
            public void onEndReached(int currentPosition) {
                // Demo mode never loads more pages.
                if (!ReportUtils.isDemoMode()) {
                    mPullToRefreshListView.setFooterProgress(mContext.getString(R.string.loading));
                    // Requests the page that onSuccess advanced pageNumber to.
                    fetchData(false, pageNumber);
                }
            }

            @Override
            public void onScrollStopped() {

            }
        });
        mPullToRefreshListView.setCustomClickListener(new MPullToRefreshListView.CustomClickListener() {

        });
        swipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_container);
        // Implement SwipeRefreshLayout.OnRefreshListener
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (ReportUtils.isDemoMode()) {
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    // The page is reset to 1 only when online, so an offline refresh repeats the
                    // current page.
                    if (DeviceUtils.isNetworkConnected(InformationFragment.this.mContext)) {
                        InformationFragment.this.pageNumber = 1;
                    }
                    isRefreshing = true;
                    // isRefreshing is true here, so readFromDb is false. The flag also stops
                    // onStart from showing the full-screen progress.
                    fetchData(false == isRefreshing, pageNumber);
                }
            }
        });
        // fetch data
        fetchData(false == isRefreshing, pageNumber);
    }


    /**
     * Method to process data and update the UI.
     *
     * @param equipmentBeans list of equipment beans
     */
    private void setData(ArrayList<Equipment> equipmentBeans) {
        // The parameter shadows the field. The adapter is created once, and later calls re-attach
        // it if the list view has no adapter or an empty one, then notify it of the change.
        equipmentBeans = EquipmentStatusFragment.setMultiComponentStatus(equipmentBeans);
        if (equipmentListAdapter == null) {
            equipmentListAdapter = new EquipmentSummaryAdapter(mContext, equipmentBeans);
            if (mPullToRefreshListView == null) {
                return;
            }
            mPullToRefreshListView.setAdapter(equipmentListAdapter);
        } else {
            if (mPullToRefreshListView != null && (mPullToRefreshListView.getAdapter() == null || mPullToRefreshListView.getAdapter().isEmpty())) {
                mPullToRefreshListView.setAdapter(equipmentListAdapter);
            }
            equipmentListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * For page 1 the list loses focus and the scroll to the top is posted, so it runs after
     * pending layout. pageNumber is set before the request, and pageNumberNew also goes in as the
     * request tag read back in onSuccess.
     */
    void fetchData(boolean readFromDb, int pageNumberNew) {
        if (pageNumberNew == 1 && mPullToRefreshListView != null) {
            mPullToRefreshListView.clearFocus();
            mPullToRefreshListView.post(new Runnable() {
                @Override
                public void run() {
                    // Scroll back to the top of the list
                    mPullToRefreshListView.setSelection(0);
                }
            });
        }
        pageNumber = pageNumberNew;
        ServiceExecutor.executeAsync(
                new ServiceRequest(mContext,
                        "getEquipments",
                        new Object[]{
                                "30", pageNumberNew + "",
                                ReportUtils.buildFilterList("1"),
                                PreferenceStore.getStringOrEmpty("sortBy"),
                                PreferenceStore.getStringOrEmpty("sortByType"),
                                "",
                                ReportUtils.buildStatusFilterList("4"),
                                ReportUtils.getInactiveWeeks(mContext),
                                readFromDb
                        }, mCallBackListener, pageNumberNew), EquipmentStatusController.class);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (fragmentView == null) {
            // Inflation and the first fetch happen only once; later calls return the view kept in
            // fragmentView.
            fragmentView = inflater.inflate(R.layout.pull_refresh_list_layout, container, false);
            fragmentView = getCompleteView(fragmentView, true);
            initialiseViewElements(fragmentView);
        }
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the existing rows on return to this screen without fetching again.
        if (equipmentListAdapter != null) {
            equipmentListAdapter.notifyDataSetChanged();
        }
        if (mPullToRefreshListView != null) {
            mPullToRefreshListView.invalidate();
        }
    }

    /**
     * Must be called for results to appear, because handleEquipmentResult ignores responses while
     * this listener is null.
     */
    public void setListener(TabStatusListener equipmentStatusListener) {
        this.equipmentStatusListener = equipmentStatusListener;
    }
}
