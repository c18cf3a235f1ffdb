/*
 * Shows the stop-now equipment list as a paged, pull-to-refresh list and opens a detail screen
 * when an item is tapped. fetchData sends an async "getEquipments" request tagged with the page
 * number, and mCallBackListener receives the result. The callback advances pageNumber, merges the
 * page into equipmentBeans through filterAndAddData, sorts the list and hands it to the adapter
 * through setData. Reaching the end of the list fetches the next page, and a swipe refresh goes
 * back to page 1 when the network is up. setListener must be called before responses arrive,
 * because populateList does nothing while the tab listener is null.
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

public class StopNowFragment extends BaseFragment {


    private MPullToRefreshListView mPullToRefreshListView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EquipmentSummaryAdapter equipmentListAdapter; // eq adapter
    /**
     * True from the start of a swipe refresh until the callback finishes. It makes fetchData get a
     * false loader flag and stops onStart from showing the full-screen progress.
     */
    private boolean isRefreshing = false;
    /**
     * The next page to request. fetchData sets it to the page being requested, and onSuccess moves
     * it to tag + 1 when the returned page is not empty.
     */
    private int pageNumber = 1;
    /**
     * Tab listener: populateList skips all list updates while it is null, and item clicks call
     * closeStatusDefinition on it.
     */
    private TabStatusListener equipmentStatusListener;
    /**
     * Equipment gathered across pages. It is null until the first response arrives, which adopts
     * the returned list directly.
     */
    private ArrayList<Equipment> equipmentBeans;


    /**
     * Cached so that a second onCreateView reuses the view instead of inflating it again and
     * refetching.
     */
    private View fragmentView;

    /**
     * Replace equipments already in the list by the new ones and add the rest
     *
     * @param listToAdd - add theses equipments
     */
    private void filterAndAddData(ArrayList<Equipment> listToAdd) {
        // Loops over a clone so that removing from equipmentBeans does not disturb the iteration.
        // Example: current A,B with incoming B',C removes B, then appends B',C to give A,B',C. Ids
        // are matched ignoring case, and each incoming id must be non-null because
        // equalsIgnoreCase is called on it.
        ArrayList<Equipment> equipments = (ArrayList<Equipment>) equipmentBeans.clone();
        for (Equipment equipmentBean : listToAdd) {
            final String equipmentId = equipmentBean.getEquipmentId();
            for (Equipment bean : equipments) {
                if (equipmentId.equalsIgnoreCase(bean.getEquipmentId())) {
                    equipmentBeans.remove(bean);
                }
            }
        }
        // Replaced entries move to the end of the list; populateList restores the order by sorting
        // on name afterwards.
        equipmentBeans.addAll(listToAdd);
    }

    /**
     * initialise various view elements
     *
     * @param view
     */
    private void initialiseViewElements(final View view) {

        mPullToRefreshListView = (MPullToRefreshListView) view.findViewById(R.id.lvPullToRefresh);

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                try {
                    // The tapped position is used directly as an index into equipmentBeans. Any
                    // exception, such as an empty engine list, is caught and the click is ignored.
                    if (!ReportUtils.isNullOrEmpty(equipmentBeans) && equipmentBeans.get(position) != null) {
                        final Bundle bundle = new Bundle();
                        // Closes the status definition, stops the swipe spinner and hides progress
                        // before leaving the screen.
                        equipmentStatusListener.closeStatusDefinition();
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        hideProgress();
                        Class nextFragment;
                        // An unselected item opens the summary for its first engine, so its engine
                        // list must not be empty. A selected item opens the multi-engine screen.
                        if (!equipmentBeans.get(position).isSelected()) {
                            bundle.putSerializable("equipment_bean", equipmentBeans.get(position));
                            bundle.putSerializable("engine_bean", equipmentBeans.get(position).getEngineList().get(0));
                            nextFragment = DiagnosticsSummaryFragment.class;
                        } else {
                            Equipment equipment = equipmentBeans.get(position);
                            // This mutates the list item itself, clearing its engine list before
                            // it is serialised into the bundle.
                            equipment.setEngineList(null);
                            bundle.putSerializable("equipment_bean", equipment);
                            bundle.putBoolean("is_multi_component", true);
                            nextFragment = MultiEngineFragment.class;
                        }
                        changeContentFragment(nextFragment, bundle, true,1);

                    }
                } catch (Exception e) {

                }

            }
        });
        mPullToRefreshListView.setEndOfListViewListener(new MPullToRefreshListView.EndOfListViewListener() {
            @Override
            public void onEndReached(int itemsLeft) {
                // In demo mode no further pages are fetched.
                if (!ReportUtils.isDemoMode()) {
                    mPullToRefreshListView.setFooterProgress(mContext.getString(R.string.loading));
                    // pageNumber already holds the next page after a successful non-empty
                    // response. The loader flag is false because the footer shows progress
                    // instead.
                    fetchData(false, pageNumber);
                }
            }

            @Override
            public void onScrollStopped() {
            }

        });
        mPullToRefreshListView.setCustomClickListener(new MPullToRefreshListView.CustomClickListener() {
        });
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!ReportUtils.isDemoMode()) {
                    if (DeviceUtils.isNetworkConnected(mContext)) {
                        // The list resets to page 1 only when connected. Offline, the refresh
                        // re-requests the current pageNumber.
                        pageNumber = 1;
                    }
                    isRefreshing = true;
                    // isRefreshing was just set to true, so the loader flag is false and the swipe
                    // spinner shows progress instead.
                    fetchData(!isRefreshing, pageNumber);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        // Initial load: isRefreshing is still false here, so page 1 is requested with the loader
        // flag set to true.
        fetchData(!isRefreshing, pageNumber);

    }

    /**
     * Set data for equipementListAdapetr
     *
     * @param equipmentBeanArrayList - bean array to be set to
     */
    private void setData(ArrayList<Equipment> equipmentBeanArrayList) {
        equipmentBeanArrayList = EquipmentStatusFragment.setMultiComponentStatus(equipmentBeanArrayList);
        // The adapter is built once, from the first list passed in. Later calls do not hand it the
        // new list; they re-attach the adapter if the view has none or an empty one, then notify
        // it.
        if (equipmentListAdapter == null) {
            equipmentListAdapter = new EquipmentSummaryAdapter(mContext, equipmentBeanArrayList);
            if (mPullToRefreshListView != null) {
                mPullToRefreshListView.setAdapter(equipmentListAdapter);
            }
        } else {
            if (mPullToRefreshListView != null && (mPullToRefreshListView.getAdapter() == null
                    || mPullToRefreshListView.getAdapter().isEmpty())) {
                mPullToRefreshListView.setAdapter(equipmentListAdapter);
            }
            equipmentListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Request a page of equipments
     *
     * @param isShowLoader - passed on to the request
     * @param pageNumber   - expected result page
     */

    public void fetchData(final boolean isShowLoader, final int pageNumber) {
        // Page 1 scrolls back to the top. This is posted so that it runs after any pending layout
        // pass.
        if (pageNumber == 1 && mPullToRefreshListView != null) {
            mPullToRefreshListView.clearFocus();
            mPullToRefreshListView.post(new Runnable() {
                @Override
                public void run() {
                    // scroll back to the top of the list
                    mPullToRefreshListView.setSelection(0);
                }
            });
        }
        // Stored so that onStart can tell a first-page load from paging.
        this.pageNumber = pageNumber;
        // The page number is sent both as a string argument and as the request tag, which
        // onSuccess reads back.
        ServiceExecutor.executeAsync(new ServiceRequest(mContext, "getEquipments", new Object[]{"30", (pageNumber) + "", ReportUtils.buildFilterList("1"), PreferenceStore.getStringOrEmpty("sortBy"), PreferenceStore.getStringOrEmpty("sortByType"), "", ReportUtils.buildStatusFilterList("1"), ReportUtils.getInactiveWeeks(mContext), isShowLoader}, mCallBackListener, pageNumber), EquipmentStatusController.class);

    }

    private ServiceCallback mCallBackListener = new ServiceCallback() {
        private void populateList(EquipmentResponse equipmentResponse, int mPageNumber) {
            if (equipmentStatusListener != null) {

                if (equipmentResponse != null) {
                    equipmentStatusListener.updateTabs(true);
                    // The first response adopts its list directly. Later page-1 responses clear
                    // the list, while other pages send a Load_More event, and both then merge in
                    // through filterAndAddData.
                    if (equipmentBeans == null) {
                        equipmentBeans = equipmentResponse.getEquipmentList() != null ? equipmentResponse.getEquipmentList() : new ArrayList<Equipment>();
                    } else {
                        if (mPageNumber == 1) {
                            equipmentBeans.clear();
                        } else {
                            Analytics.sendEvent("UI_Action", "Equipment_Status_StopNow", 1, "Load_More");
                        }
                        if (equipmentResponse.getEquipmentList() != null) {
                            filterAndAddData(equipmentResponse.getEquipmentList());
                        }
                    }
                    setData(ReportUtils.sortEquipmentsByName(equipmentBeans));
                    // An empty result shows the stop-now status header as the empty state.
                    if (equipmentBeans == null || equipmentBeans != null && equipmentBeans.size() == 0) {
                        mPullToRefreshListView.replaceStatusHeader(EquipmentStatus.STOP_NOW);
                    }
                } else {
                    // A null response marks the tabs as having no data and shows the status
                    // header.
                    equipmentStatusListener.updateTabs(false);
                    mPullToRefreshListView.replaceStatusHeader(EquipmentStatus.STOP_NOW);
                }

            }

        }

        @Override
        public void onStart() {
            // The start time is kept so that onSuccess can report how long a cached response took.
            initialTime = DateUtils.getCurrentMillis();
            showOrHideTopError(mContext, false, "", "", "", "");
            // Full-screen progress appears only for a non-refresh load of page 1; paging uses the
            // footer instead.
            if (!isRefreshing && pageNumber == 1)
                showProgress();
        }

        @Override
        public void onSuccess(ServiceResponse response) {
            hideProgress();
            if (mPullToRefreshListView != null) {
                mPullToRefreshListView.hideFooter();
            }
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            if (response != null) {
                EquipmentResponse equipmentResponse = (EquipmentResponse) response.getData();
                // Cached responses report the time since onStart as database performance.
                if (response.isCached()) {
                    databaseTime = DateUtils.getCurrentMillis();
                    sentPerformanceForAnalytics("Equipment_Status_StopNow", initialTime, databaseTime, "Database_Performance", "");
                }
                if (mPullToRefreshListView != null) {
                    mPullToRefreshListView.removeStatusHeader(EquipmentStatus.STOP_NOW);
                }

                // Stays -1 when there is no tag. populateList then treats the response as a later
                // page, so the list is not cleared and Load_More is sent.
                int mPageNumber = -1;
                if (response.getRequestTag() != null) {
                    try {
                        // Example: tag 2 with a non-empty list sets pageNumber to 3. Tag 2 with an
                        // empty list leaves it at 2, so reaching the end again re-requests page 2.
                        mPageNumber = (int) response.getRequestTag();
                        if (equipmentResponse != null && !ReportUtils.isNullOrEmpty(equipmentResponse.getEquipmentList()))
                            pageNumber = mPageNumber + 1;
                    } catch (Exception e) {
                        // If the tag cannot be read as an int, pageNumber still moves on by one.
                        pageNumber++;
                        ReportUtils.logMessage(e.getMessage());
                    }
                }
                populateList(equipmentResponse, mPageNumber);

            } else {
                populateList(null, -1);
            }
            // Reset after each response so that later loads behave as non-refresh loads.
            isRefreshing = false;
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
            // The status header appears only when the list has nothing to show.
            if (equipmentListAdapter == null || (equipmentListAdapter != null && equipmentListAdapter.isEmpty())) {
                mPullToRefreshListView.replaceStatusHeader(EquipmentStatus.STOP_NOW);
            }
            isRefreshing = false;
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflation, initialisation and the first fetch happen once per fragment instance.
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
        // Redraws the rows on resume, since item state may have changed while the fragment was
        // away.
        if (equipmentListAdapter != null) {
            equipmentListAdapter.notifyDataSetChanged();
        }
        if (mPullToRefreshListView != null) {
            mPullToRefreshListView.invalidate();
        }
    }

    public StopNowFragment() {
    }


    public void setListener(TabStatusListener equipmentStatusListener) {
        this.equipmentStatusListener = equipmentStatusListener;
    }
}
