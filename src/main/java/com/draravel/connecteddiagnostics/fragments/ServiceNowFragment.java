/*
 * Shows the service-now equipment tab as a paged, pull-to-refresh list. initialiseViewElements
 * wires the row, end-of-list and swipe listeners and then fetches the first page. fetchData sends
 * an async "getEquipments" request tagged with its page number, and mCallBackListener reads that
 * tag back to advance pageNumber and decide whether handleEquipmentResult replaces or merges
 * equipmentBeans. setData then flags and refreshes the adapter. setListener must be called before
 * results arrive, because handleEquipmentResult ignores responses while equipmentStatusListener is
 * null.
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
import com.draravel.connecteddiagnostics.analytics.TabStatusListener;
import com.draravel.connecteddiagnostics.controllers.EquipmentStatusController;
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
import com.draravel.connecteddiagnostics.util.DeviceUtils;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.draravel.connecteddiagnostics.util.ReportUtils;

import java.util.ArrayList;

public class ServiceNowFragment extends BaseFragment {
    private View fragmentView;
    private MPullToRefreshListView mPullToRefreshListView;
    private EquipmentSummaryAdapter equipmentListAdapter;
    private ArrayList<Equipment> equipmentBeans;
    /**
     * Receives tab updates and status-definition closing; while it is null, results are dropped.
     */
    private TabStatusListener equipmentStatusListener;
    /**
     * True while a swipe refresh runs; it suppresses full-screen progress and is reset in both
     * callbacks.
     */
    private boolean isRefreshing = false;
    /**
     * Page the next end-of-list fetch asks for; fetchData overwrites it and onSuccess advances it.
     */
    private int pageNumber = 1;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        // Inflation, listener wiring and the first fetch happen once; later calls return the same
        // view.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.pull_refresh_list_layout, container, false);
            fragmentView = getCompleteView(fragmentView, true);
            initialiseViewElements(fragmentView);
        }

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-notifies the adapter so rows reflect any changes made to shared Equipment objects
        // while away.
        if (equipmentListAdapter != null)
            equipmentListAdapter.notifyDataSetChanged();
        if (mPullToRefreshListView != null)
            mPullToRefreshListView.invalidate();
    }

    private ServiceCallback mCallBackListener = new ServiceCallback() {
        @Override
        public void onStart() {
            // Marks the start time used to measure a database-served response in onSuccess.
            initialTime = DateUtils.getCurrentMillis();
            showOrHideTopError(mContext, false, "", "", "", "");
            // Full-screen progress appears only for a first-page load that is not a swipe refresh;
            // load-more uses the footer instead.
            if(!isRefreshing && pageNumber == 1)
                showProgress();
        }

        @Override
        public void onSuccess(ServiceResponse serviceResponse) {

            if (mPullToRefreshListView != null)
                mPullToRefreshListView.hideFooter();
            if(swipeRefreshLayout != null){
                swipeRefreshLayout.setRefreshing(false);
            }

            if (serviceResponse != null) {
                EquipmentResponse equipmentResponse = (EquipmentResponse) serviceResponse.getData();
                hideProgress();
                // Only cache-served responses report the time elapsed since onStart as database
                // performance.
                if (serviceResponse.isCached()) {
                    databaseTime = DateUtils.getCurrentMillis();
                    sentPerformanceForAnalytics("Equipment_Status_ServiceNow", initialTime, databaseTime, "Database_Performance", "");

                }
                if (mPullToRefreshListView != null)
                    mPullToRefreshListView.removeStatusHeader(EquipmentStatus.SERVICE_NOW);
                // Stays -1 when there is no tag; handleEquipmentResult then treats the response as
                // a later page and merges it.
                int page = -1;
                if(serviceResponse.getRequestTag() != null) {
                    try {
                        page = (Integer) serviceResponse.getRequestTag();
                        // pageNumber moves only when the page had items. For example, tag 2 with
                        // 30 items sets it to 3; an empty tag 2 leaves it at 2.
                        if ((equipmentResponse != null && !ReportUtils.isNullOrEmpty(equipmentResponse.getEquipmentList()))) {
                            pageNumber = page + 1;
                        }
                    } catch (Exception e) {
                        // A tag that is not an Integer throws here; the page still advances by one
                        // and page stays -1.
                        pageNumber++;
                        ReportUtils.logMessage(e.getMessage());
                    }
                }
                handleEquipmentResult(equipmentResponse, page);
            } else {
                hideProgress();
                // A null response is handled like a missing result: the tabs are told there is no
                // data and the empty header is shown.
                handleEquipmentResult(null, -1);
            }

            isRefreshing = false;
        }

        @Override
        public void onFailure(ServiceResponse serviceResponse) {
            if(swipeRefreshLayout != null){
                swipeRefreshLayout.setRefreshing(false);
            }
            if (mPullToRefreshListView != null)
                mPullToRefreshListView.hideFooter();
            hideProgress();
            ReportUtils.showNetworkError(mContext, serviceResponse);

            // The empty-state header replaces the list only when nothing is shown, so rows already
            // loaded survive a failed load-more.
            if(equipmentListAdapter == null || (equipmentListAdapter != null && equipmentListAdapter.isEmpty())) {

                mPullToRefreshListView.replaceStatusHeader(EquipmentStatus.SERVICE_NOW);
            }
            isRefreshing = false;
        }
    };

    private void handleEquipmentResult(EquipmentResponse equipmentResponse, int page) {
        if (null != this.equipmentStatusListener) {
            if (equipmentResponse != null) {
                this.equipmentStatusListener.updateTabs(true);
                if (this.equipmentBeans == null) {
                    // On the first response the response's own list object becomes equipmentBeans.
                    this.equipmentBeans = equipmentResponse.getEquipmentList() != null ? equipmentResponse.getEquipmentList() : new ArrayList<Equipment>();
                } else {
                    // Page 1 means a fresh load or refresh, so old rows are dropped; any other
                    // page is logged as Load_More.
                    if(page == 1) {
                        this.equipmentBeans.clear();
                    } else {
                        Analytics.sendEvent("UI_Action", "Equipment_Status_ServiceNow", 1, "Load_More");
                    }

                    if (equipmentResponse.getEquipmentList() != null)
                        filterAndAddData(equipmentResponse.getEquipmentList());
                }
                // The whole list is re-sorted by name after every page, so new rows can appear
                // anywhere in it.
                setData(ReportUtils.sortEquipmentsByName(equipmentBeans));
                if (this.equipmentBeans == null || (this.equipmentBeans != null && this.equipmentBeans.size() == 0))
                    mPullToRefreshListView.replaceStatusHeader(EquipmentStatus.SERVICE_NOW);
            } else {
                this.equipmentStatusListener.updateTabs(false);
                mPullToRefreshListView.replaceStatusHeader(EquipmentStatus.SERVICE_NOW);
            }
        }
    }

    /**
     * Merges a page by id, ignoring case: every existing item whose id matches an incoming id is
     * removed, then all incoming items are appended. Looping over a clone lets the removals run
     * without disturbing the iteration. For example, existing [A, B] plus incoming [b, C] gives
     * [A, b, C]. Repeats within the incoming page itself are kept.
     */
    private void filterAndAddData(ArrayList<Equipment> equipmentArrayList) {
        ArrayList<Equipment> equipmentListCopy = (ArrayList<Equipment>) equipmentBeans.clone();
        for(Equipment bean : equipmentArrayList) {
            String key = bean.getEquipmentId();
            for(Equipment eBean : equipmentListCopy) {
                if(key.equalsIgnoreCase(eBean.getEquipmentId())) {
                    equipmentBeans.remove(eBean);
                }
            }
        }

        equipmentBeans.addAll(equipmentArrayList);

    }

    private void initialiseViewElements(View fragmentView) {
        mPullToRefreshListView = (MPullToRefreshListView) fragmentView.findViewById(R.id.lvPullToRefresh);
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ReportUtils.logMessagePair("MCD","OnitemServiceNow");
                try {
                    if (!ReportUtils.isNullOrEmpty(equipmentBeans) && equipmentBeans.get(position) != null) {
                        Bundle args = new Bundle();
                        // If the listener is null this throws, and the catch below logs it without
                        // navigating.
                        equipmentStatusListener.closeStatusDefinition();
                        if (swipeRefreshLayout != null)
                            swipeRefreshLayout.setRefreshing(false);
                        hideProgress();
                        // isSelected is the multi-component flag. A single-engine item opens the
                        // summary for its first engine; a multi-engine item goes to
                        // MultiEngineFragment with its engine list cleared.
                        if(!equipmentBeans.get(position).isSelected()) {
                            args.putSerializable("equipment_bean", equipmentBeans.get(position));
                            args.putSerializable("engine_bean", equipmentBeans.get(position).getEngineList().get(0));
                            changeContentFragment(DiagnosticsSummaryFragment.class, args, true, 1);
                        }else{
                            Equipment equipment = equipmentBeans.get(position);
                            equipment.setEngineList(null);
                            args.putSerializable("equipment_bean", equipment);
                            args.putBoolean("is_multi_component",true);
                            changeContentFragment(MultiEngineFragment.class, args, true, 1);
                        }
                    }
                } catch (Exception e) {
                    ReportUtils.logMessage(e.getMessage());
                }
            }
        });
        mPullToRefreshListView.setEndOfListViewListener(new MPullToRefreshListView.EndOfListViewListener() {

            @Override
            public void onScrollStopped() {

            }

            @Override
            public void onEndReached(int itemPosition) {
                // Demo mode never loads more pages.
                if (!ReportUtils.isDemoMode()) {
                    mPullToRefreshListView.setFooterProgress(mContext.getString(R.string.loading));
                    fetchData(false, pageNumber);
                }
            }
        });
        mPullToRefreshListView.setCustomClickListener(new MPullToRefreshListView.CustomClickListener() {


        });

        swipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (ReportUtils.isDemoMode()) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // Offline, pageNumber is kept, so the refresh re-requests the current page instead
                // of page 1.
                if (DeviceUtils.isNetworkConnected(mContext))
                    pageNumber = 1;
                // Set before the fetch, so the loader flag is false and onStart skips
                // full-screen progress.
                isRefreshing = true;
                fetchData(!isRefreshing, pageNumber);
            }
        });

        // First load: isRefreshing is still false, so the loader flag is true and page 1 shows
        // full-screen progress.
        fetchData(!isRefreshing, pageNumber);
    }

    private void setData(ArrayList<Equipment> equipmentList) {

        // The adapter is built from the list this call returns, so later updates must keep
        // mutating that same list object.
        equipmentList = EquipmentStatusFragment.setMultiComponentStatus(equipmentList);
        // The adapter is created once. Later calls reattach it only when the list has no adapter
        // or an empty one, then notify it of the changes.
        if (equipmentListAdapter == null){
            equipmentListAdapter = new EquipmentSummaryAdapter(mContext, equipmentList);
            if(mPullToRefreshListView != null)
                mPullToRefreshListView.setAdapter(equipmentListAdapter);
        }else {
            if(mPullToRefreshListView != null && (mPullToRefreshListView.getAdapter() == null || mPullToRefreshListView.getAdapter().isEmpty())) {
                mPullToRefreshListView.setAdapter(equipmentListAdapter);
            }

            equipmentListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * isLoaderRequestEnable travels as the last request argument. Sort field and direction come
     * from stored preferences, and the search text is left empty.
     */
    void fetchData(boolean isLoaderRequestEnable, final int page) {

        // For page 1, scrolling to the top is posted so it runs after the list handles its pending
        // work.
        if(page == 1 && mPullToRefreshListView != null) {
            mPullToRefreshListView.clearFocus();
            mPullToRefreshListView.post(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshListView.setSelection(0);
                }
            });
        }

        // The requested page also travels as the request tag, which is how onSuccess knows
        // which page a response belongs to.
        pageNumber = page;
        ServiceExecutor.executeAsync(new ServiceRequest(mContext,
                        "getEquipments",
                        new Object[]{"30", "" + pageNumber,
                                ReportUtils.buildFilterList("1"), PreferenceStore.getStringOrEmpty("sortBy"),
                                PreferenceStore.getStringOrEmpty("sortByType"), "", ReportUtils.buildStatusFilterList("2"), ReportUtils.getInactiveWeeks(mContext), isLoaderRequestEnable}, mCallBackListener, page),
                EquipmentStatusController.class);
    }

    /**
     * Must be set before results arrive, since handleEquipmentResult does nothing while this
     * listener is null.
     */
    public void setListener(TabStatusListener equipmentStatusListener) {
        this.equipmentStatusListener = equipmentStatusListener;
    }
}
