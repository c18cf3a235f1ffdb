/*
 * Shows a paged, pull-to-refresh list of equipment filtered to the service-soon status, and opens
 * a detail screen when a row is tapped. Every load goes through fetchData, which sends an
 * asynchronous "getEquipments" request tagged with its page number. The shared callback hides the
 * loaders, moves pageNumber past a page only when that page returned items, and passes the data to
 * handleEquipmentResult to merge into equipmentBeans. Results are displayed only after setListener
 * has supplied the tab listener; until then responses are dropped. The view, its listeners and the
 * first fetch are created once, on the first onCreateView.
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

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceSoonFragment extends BaseFragment {
    /**
     * Page the next load-more will request; fetchData sets it to the page it sends, and onSuccess
     * moves it one past a returned page that had items.
     */
    private int pageNumber = 1;
    /**
     * Accumulated rows, null until the first handled response; row clicks index into it by list
     * position.
     */
    private ArrayList<Equipment> equipmentBeans;
    private EquipmentSummaryAdapter equipmentListAdapter;
    private View fragmentView;
    private MPullToRefreshListView mPullToRefreshListView;
    private TabStatusListener equipmentStatusListener;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True while a swipe refresh is in flight; it suppresses the full-screen progress in onStart,
     * and both onSuccess and onFailure clear it.
     */
    private boolean isRefreshing = false;

    /**
     * One callback instance serves every request, so it tells pages apart only by the request tag.
     */
    private ServiceCallback mCallBackListener = new ServiceCallback() {

        @Override
        public void onFailure(ServiceResponse response) {
            //hide pulltorefresh loading indicator if the api request is complete.
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            //load more button hide -start
            if (mPullToRefreshListView != null) {
                mPullToRefreshListView.hideFooter();
            }
            //load more button hide -end

            hideProgress();

            ReportUtils.showNetworkError(mContext, response);

            // The status header appears only when nothing has been loaded yet, so a failed
            // load-more keeps the rows already shown.
            if (equipmentListAdapter == null ||
                    (equipmentListAdapter != null && equipmentListAdapter.isEmpty())) {
                mPullToRefreshListView.replaceStatusHeader(EquipmentStatus.SERVICE_SOON);
            }

            isRefreshing = false;
        }

        // currentPage is -1 when the request tag was missing or unreadable; -1 is not 1, so the
        // list is not cleared and the load-more analytics event is sent.
        private void handleEquipmentResult(EquipmentResponse equipResp, int currentPage){

            if (equipmentStatusListener != null) {
                if (equipResp != null) {
                    equipmentStatusListener.updateTabs(true);
                    // The first response adopts its list as-is, or an empty list, without the id
                    // merge done for later responses.
                    if (equipmentBeans == null)
                        equipmentBeans = equipResp.getEquipmentList() != null ? equipResp.getEquipmentList() : new ArrayList<Equipment>();
                    else {
                        // Page 1 is a fresh load or refresh, so old rows are cleared before the
                        // new ones are merged in.
                        if (currentPage == 1) {
                            equipmentBeans.clear();
                        }
                        else {
                            Analytics.sendEvent("UI_Action", "Equipment_Status_ServiceSoon", 1, "Load_More");
                        }

                        if (equipResp.getEquipmentList() != null)
                            filterAndAddData(equipResp.getEquipmentList());
                    }
                    setData(ReportUtils.sortEquipmentsByName(equipmentBeans));

                    if (equipmentBeans == null ||
                            (equipmentBeans != null && equipmentBeans.size() == 0)) {
                        // show the status header only if the list is empty
                        mPullToRefreshListView.replaceStatusHeader(EquipmentStatus.SERVICE_SOON);
                    }
                } else {
                    // A null response reports failure to the tabs and shows the status header,
                    // leaving any existing rows in place.
                    equipmentStatusListener.updateTabs(false);
                    mPullToRefreshListView.replaceStatusHeader(EquipmentStatus.SERVICE_SOON);
                }
            }
        }
        @Override
        public void onStart() {
            // Start time used by onSuccess to measure how long a cached response took.
            initialTime = DateUtils.getCurrentMillis();
            showOrHideTopError(mContext, false, "", "", "", "");
            // Full-screen progress only for a first page not started by a swipe; swipes use their
            // own spinner and load-more uses the list footer.
            if (!isRefreshing) {
                if (pageNumber == 1)
                    showProgress();
            }
        }

        @Override
        public void onSuccess(ServiceResponse response) {
            if (mPullToRefreshListView != null) {
                mPullToRefreshListView.hideFooter();
            }
            if(swipeRefreshLayout != null){
                swipeRefreshLayout.setRefreshing(false);
            }
            if (response != null) {
                EquipmentResponse equipResp = (EquipmentResponse) response.getData();
                hideProgress();
                // For cached responses the time from onStart to now is reported as database
                // performance.
                if (response.isCached()) {
                    databaseTime = DateUtils.getCurrentMillis();
                    sentPerformanceForAnalytics("Equipment_Status_ServiceSoon", initialTime, databaseTime, "Database_Performance", "");
                }

                if (mPullToRefreshListView != null) {
                    mPullToRefreshListView.removeStatusHeader(EquipmentStatus.SERVICE_SOON);
                }
                // The tag is the page fetchData requested. If page 2 returns items, pageNumber
                // becomes 3; if it returns none, pageNumber stays 2, so the next end-of-list
                // scroll asks for page 2 again.
                int currentPage = -1;
                try {
                    if (response.getRequestTag() != null) {
                        currentPage = (Integer) response.getRequestTag();

                        if (equipResp != null) {
                            if (!ReportUtils.isNullOrEmpty(equipResp.getEquipmentList())) {
                                pageNumber = currentPage + 1;
                            }
                        }
                    }
                } catch (Exception e) {
                    // A tag that is not an Integer lands here; pageNumber is bumped anyway, and
                    // currentPage stays -1.
                    pageNumber++;
                    ReportUtils.logMessage(e.getMessage());
                }

                handleEquipmentResult(equipResp, currentPage);
            } else {
                hideProgress();
                handleEquipmentResult(null, -1);
            }

            isRefreshing = false;
        }
    };

    /**
     * Merges a later page: each existing entry whose id matches an incoming id, ignoring case, is
     * removed, then all incoming entries are appended. Re-sent equipment therefore appears once,
     * in its new position. The loop walks a clone so that removing from equipmentBeans cannot
     * break the iteration. Duplicates within newEquipments itself are all kept.
     */
    private void filterAndAddData(ArrayList<Equipment> newEquipments) {
        ArrayList<Equipment> oldEquipments = (ArrayList<Equipment>)equipmentBeans.clone();
        for (Equipment newEquipment : newEquipments) {
            String newEquipId = newEquipment.getEquipmentId();
            for (Equipment equip : oldEquipments) {
                String oldEquipId = equip.getEquipmentId();
                if (newEquipId.equalsIgnoreCase(oldEquipId)) {
                    equipmentBeans.remove(equip);
                }
            }
        }
        equipmentBeans.addAll(newEquipments);
    }

    private void initialiseViewElements(View v) {

        mPullToRefreshListView = (MPullToRefreshListView) v.findViewById(R.id.lvPullToRefresh);

        // The tapped position is used directly as an index into equipmentBeans; any exception
        // while building the bundle or navigating is logged and the tap is ignored.
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

                ReportUtils.logMessagePair("MCD", "OnitemServicesoon");
                try {
                    if (!ReportUtils.isNullOrEmpty(equipmentBeans)) {
                        if (equipmentBeans.get(position) != null) {

                            Equipment equipmentBean = null;
                            Serializable engineBean = null;
                            boolean isMultiComponent = false;

                            final Bundle bundle = new Bundle();
                            equipmentStatusListener.closeStatusDefinition();
                            // hide pulltorefresh loading indicator if the api request is complete.
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            hideProgress();

                            // A selected item goes to MultiEngineFragment with its engine list
                            // cleared on the shared object. Any other item goes to
                            // DiagnosticsSummaryFragment with its first engine sent as
                            // engine_bean.
                            if (equipmentBeans.get(position).isSelected()) {
                                equipmentBean = equipmentBeans.get(position);
                                equipmentBean.setEngineList(null);
                                isMultiComponent = true;
                            } else {
                                equipmentBean = equipmentBeans.get(position);
                                engineBean = equipmentBeans.get(position).getEngineList().get(0);
                                bundle.putSerializable("engine_bean", engineBean);
                            }
                            bundle.putSerializable("equipment_bean", equipmentBean);

                            if (isMultiComponent) {
                                bundle.putBoolean("is_multi_component", true);
                                changeContentFragment(MultiEngineFragment.class, bundle, true, 1);
                            } else {
                                changeContentFragment(DiagnosticsSummaryFragment.class, bundle, true, 1);
                            }
                        }
                    }
                } catch (Exception e) {
                    ReportUtils.logMessage(e.getMessage());
                }
            }

        });
        mPullToRefreshListView.setCustomClickListener(new MPullToRefreshListView.CustomClickListener() {
        });

        // Reaching the end of the list requests pageNumber. This is skipped in demo mode, and the
        // footer shows the loading text until the callback hides it.
        mPullToRefreshListView.setEndOfListViewListener(new MPullToRefreshListView.EndOfListViewListener() {
            @Override
            public void onScrollStopped() {

            }

            @Override
            public void onEndReached(int page) {
                if (!ReportUtils.isDemoMode()) {
                    mPullToRefreshListView.setFooterProgress(mContext.getString(R.string.loading));

                    fetchData(false, pageNumber);
                }
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Demo mode never refreshes from the network; the spinner is stopped at once.
                if (ReportUtils.isDemoMode()) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }

                // The list resets to page 1 only when online; offline, the request repeats the
                // last requested page.
                if (DeviceUtils.isNetworkConnected(mContext)) {
                    pageNumber = 1;
                }
                // Set before fetchData, so onStart skips the full-screen progress and
                // isManualRefresh is passed as false, as the javadoc asks for pull to refresh.
                isRefreshing = true;
                fetchData(!isRefreshing, pageNumber);
            }
        });

        //Refresh page.
        fetchData(!isRefreshing, pageNumber);
    }

    /**
     * The first call creates the adapter from the processed list. Later calls do not hand data to
     * the adapter; they reattach it if the list view's adapter is missing or empty, then notify
     * it.
     */
    private void setData(ArrayList<Equipment> equipBeans) {

        ArrayList<Equipment> data = EquipmentStatusFragment.setMultiComponentStatus(equipBeans);

        if (equipmentListAdapter == null) {
            equipmentListAdapter = new EquipmentSummaryAdapter(mContext, data);
            if (mPullToRefreshListView != null) {
                mPullToRefreshListView.setAdapter(equipmentListAdapter);
            }
        } else {
            if (mPullToRefreshListView != null &&
                    (mPullToRefreshListView.getAdapter() == null ||
                            mPullToRefreshListView.getAdapter().isEmpty())) {
                mPullToRefreshListView.setAdapter(equipmentListAdapter);
            }
            equipmentListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * @param isManualRefresh if it is pull to refresh pass false
     * @param currentPage page to load
     */
    void fetchData(boolean isManualRefresh, final int currentPage) {

        // Loading page 1 scrolls back to the top; the scroll is posted so it runs after pending
        // layout.
        if (currentPage == 1 && mPullToRefreshListView != null) {
            mPullToRefreshListView.clearFocus();
            mPullToRefreshListView.post(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshListView.setSelection(0);
                }
            });
        }
        // Records the page just sent, so a load-more during a refresh requests the same page.
        pageNumber = currentPage;

        ServiceRequest request = new ServiceRequest(mContext, "getEquipments", new
                Object[]{"30", currentPage + "", ReportUtils.buildFilterList("1"),
                        PreferenceStore.getStringOrEmpty("sortBy"),
                        PreferenceStore.getStringOrEmpty("sortByType"),
                        "", ReportUtils.buildStatusFilterList("3"),
                        ReportUtils.getInactiveWeeks(mContext),
                        isManualRefresh}, mCallBackListener, currentPage);
        // currentPage is also the request tag, which onSuccess reads back.
        ServiceExecutor.executeAsync(request, EquipmentStatusController.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation, so the listeners and the initial
        // fetch run only once per fragment instance.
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
        // Redraws the list on return from a detail screen using the current rows.
        if (equipmentListAdapter != null) {
            equipmentListAdapter.notifyDataSetChanged();
        }
        if (mPullToRefreshListView != null) {
            mPullToRefreshListView.invalidate();
        }
    }

    /**
     * Must be called before results arrive, or handleEquipmentResult discards them.
     */
    public void setListener(TabStatusListener tabRefreshListener) {
        this.equipmentStatusListener = tabRefreshListener;
    }
}
