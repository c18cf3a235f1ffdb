/*
 * Shows equipment search results as a list that grows page by page: the first page comes in the
 * fragment arguments, and later pages are fetched each time the list end is reached. onCreateView
 * reads the arguments and flags each item through setMultiComponentStatus into equipmentBeans,
 * then initialiseAndPopulateView builds the header and binds the adapter to that same list.
 * fetchData sends an async "getEquipments" request, and mCallBackListener appends each returned
 * page to equipmentBeans before notifying the adapter. Tapping a row opens
 * DiagnosticsSummaryFragment or MultiEngineFragment, depending on the item's multi-component flag.
 */
package com.draravel.connecteddiagnostics.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.adapter.EquipmentListAdapter2;
import com.draravel.connecteddiagnostics.analytics.AnalyticsScreenProvider;
import com.draravel.connecteddiagnostics.controllers.SearchController;
import com.draravel.connecteddiagnostics.core.BaseFragment;
import com.draravel.connecteddiagnostics.custom.MPullToRefreshListView;
import com.draravel.connecteddiagnostics.model.Equipment;
import com.draravel.connecteddiagnostics.model.EquipmentResponse;
import com.draravel.connecteddiagnostics.network.api.ServiceCallback;
import com.draravel.connecteddiagnostics.network.api.ServiceExecutor;
import com.draravel.connecteddiagnostics.network.api.ServiceRequest;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.ui.NavigationActivity;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.draravel.connecteddiagnostics.util.ReportUtils;

import java.util.ArrayList;

public class SearchResultFragment extends BaseFragment implements AnalyticsScreenProvider {

    private RelativeLayout rlsearchHeaderParent;
    private MPullToRefreshListView mPullToRefreshListView;
    private EquipmentListAdapter2 searchAdapter;
    /**
     * List held by the adapter; it is rebuilt in each onCreateView and only grows afterwards, as
     * pages are appended in onSuccess.
     */
    private ArrayList<Equipment> equipmentBeans;
    /**
     * First page of results as passed in the arguments; its items are copied into equipmentBeans.
     */
    private ArrayList<Equipment> searchList;
    private TextView tvSearchText;
    private TextView customerName;
    private ArrayList<String> priorityFilters;
    private ArrayList<String> statusFilters;
    private String searchText;
    private String searchCount;
    /**
     * When true, the header shows only a count of the loaded items, with no filter chips.
     */
    private boolean isFromAutoSuggest = false;
    private String searchSort;
    private LinearLayout llSearchHeader;
    private View view;
    // The first page arrives with the fragment arguments.
    private int pageNumber = 2;

    @Override
    public String getAnalyticsScreenName() {
        return "Search_Result";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept across onCreateView calls, but the list, page counter and
        // header are rebuilt every time.
        if (view == null) {
            view = inflater.inflate(R.layout.search_result_layout, container, false);
            view = getCompleteView(view);
        }
        // Must exist before setMultiComponentStatus runs below, since that method appends to it.
        equipmentBeans = new ArrayList<>();
        // The list restarts at the first page, so the next fetch asks for page 2 again.
        pageNumber = 2;

        if (getArguments() != null ) {
            // The lists travel as Serializable extras, so they are cast back to ArrayList here.
            searchList = (ArrayList<Equipment>) getArguments().getSerializable("equipment_bean_for_search");
            setMultiComponentStatus(searchList);
            searchText = getArguments().getString("intent_search_text");
            priorityFilters = (ArrayList<String>) getArguments().getSerializable("intent_priorities_selected");
            statusFilters = (ArrayList<String>) getArguments().getSerializable("intent_status_selected");
            isFromAutoSuggest = getArguments().getBoolean("intent_is_from_auto_suggest");
            searchCount = getArguments().getString("intent_search_count");
            searchSort = getArguments().getString("intent_search_sort");
        }

        initialiseAndPopulateView(view);
        return view;
    }

    /**
     * Flags each item as multi-component when it has more than one engine, then appends it to
     * equipmentBeans. An item whose engine list is missing or empty keeps its flag, since a tapped
     * multi-component row has its engines cleared. A null or empty list adds nothing. Items already
     * in the list are not checked for repeats.
     */
    private void setMultiComponentStatus(ArrayList<Equipment> list){
        if (!ReportUtils.isNullOrEmpty(list)) {
            for (Equipment equipment : list) {
                if (!ReportUtils.isNullOrEmpty(equipment.getEngineList()) && equipment.getEngineList().size() > 1){
                    equipment.setSelected(true);
                }else if (!ReportUtils.isNullOrEmpty(equipment.getEngineList())) {
                    equipment.setSelected(false);
                }

                equipmentBeans.add(equipment);
            }
        }
    }

    /**
     * Requests page pageNumber in pages of 30, newest fault occurrence first, with the same
     * filters and search text as the first page. pageNumber only moves forward in onSuccess,
     * so a failed page is asked for again on the next end-of-list event.
     */
    private void fetchData() {
        // The trailing false fills the slot that ServiceNowFragment's fetch passes as its loader
        // flag.
        ServiceExecutor.executeAsync(new ServiceRequest(mContext,
                        "getEquipments",
                        new Object[]{"30", "" + pageNumber, statusFilters,
                                "EQUIP_FAULT_OCCURRENCE_TIME", "DESC", searchText, priorityFilters, ReportUtils.getInactiveWeeks(mContext), false}, mCallBackListener),
                SearchController.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Menu items are set up only when the host is a NavigationActivity; any other host is left
        // as it is.
        if(mContext instanceof NavigationActivity){
            NavigationActivity baseActivity = (NavigationActivity) mContext;
            baseActivity.populateMenuItems(getResources(), true, true, true, true, true, true);

        }
    }

    private void initialiseAndPopulateView(View view) {

        mPullToRefreshListView = (MPullToRefreshListView) view.findViewById(R.id.lvPullToRefresh);

        llSearchHeader = (LinearLayout) view.findViewById(R.id.llSearchHeader);
        tvSearchText = (TextView) view.findViewById(R.id.tvSearchText);

        // The search_text resource is a format string that takes the search text as its argument.
        tvSearchText.setText(String.format(mContext.getString(R.string.search_text), searchText));

        rlsearchHeaderParent = (RelativeLayout) view.findViewById(R.id.rlsearchHeaderParent);

        // Needs llSearchHeader assigned above. In auto-suggest mode it also counts equipmentBeans,
        // which at this point holds only the first page from the arguments.
        populateHeader();
        customerName = (TextView) view.findViewById(R.id.tvCustomerName);
        // Demo mode always shows the demo name. Otherwise a blank stored customer name hides the
        // view instead of showing empty text.
        if (ReportUtils.isDemoMode()){
            customerName.setText(mContext.getResources().getString(R.string.demo_customer_name));
        }else if(!ReportUtils.isNotBlank(PreferenceStore.getStringOrEmpty("customerNameupdatted"))) {
            customerName.setVisibility(View.GONE);
        } else {
            customerName.setText(PreferenceStore.getStringOrEmpty("customerNameupdatted"));
        }
        // The adapter wraps equipmentBeans itself, so appends in onSuccess appear after
        // notifyDataSetChanged without rebinding.
        searchAdapter = new EquipmentListAdapter2(mContext, equipmentBeans);
        mPullToRefreshListView.setAdapter(searchAdapter);

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Any exception in this handler, such as a bad position, is swallowed and the
                    // tap does nothing.
                    if (!ReportUtils.isNullOrEmpty(equipmentBeans) && equipmentBeans.get(position) != null) {
                        Bundle args = new Bundle();
                        args.putSerializable("equipment_bean", equipmentBeans.get(position));
                        args.putBoolean("intent_is_from_search", true);
                        // isSelected is the multi-component flag set in setMultiComponentStatus. A
                        // single-engine item opens the summary for its first engine; an empty
                        // engine list throws here and is swallowed.
                        if(!equipmentBeans.get(position).isSelected()) {
                            args.putSerializable("equipment_bean", equipmentBeans.get(position));
                            args.putSerializable("engine_bean", equipmentBeans.get(position).getEngineList().get(0));
                            changeContentFragment(DiagnosticsSummaryFragment.class, args, true, 1);
                        }else{
                            Equipment equipment = equipmentBeans.get(position);
                            // The engine list is cleared before it is handed on;
                            // setMultiComponentStatus leaves the flag of a null list untouched, so
                            // the item stays multi-component.
                            equipment.setEngineList(null);
                            args.putSerializable("equipment_bean", equipment);
                            args.putBoolean("is_multi_component",true);
                            changeContentFragment(MultiEngineFragment.class, args, true, 1);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        mPullToRefreshListView.setEndOfListViewListener(new MPullToRefreshListView.EndOfListViewListener() {

            @Override
            public void onScrollStopped() {

            }

            @Override
            public void onEndReached(int itemPosition) {
                // Each end-of-list event requests page pageNumber, which advances only when a
                // request succeeds.
                fetchData();
            }
        });



        rlsearchHeaderParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the search header goes back, as the system back button would.
                mContext.onBackPressed();
            }
        });
    }

    private ServiceCallback mCallBackListener = new ServiceCallback() {
        @Override
        public void onStart() {
            // The footer spinner shows while a page loads and is hidden in both onSuccess and
            // onFailure.
            if (mPullToRefreshListView != null)
                mPullToRefreshListView.setFooterProgress(mContext.getString(R.string.loading));
        }

        @Override
        public void onSuccess(ServiceResponse serviceResponse) {
            if (mPullToRefreshListView != null)
                mPullToRefreshListView.hideFooter();
            // Advances even when the page comes back empty. For example, the first fetch asks for
            // page 2, and after it succeeds the next asks for page 3.
            pageNumber = pageNumber + 1;
            EquipmentResponse equipmentResponse = (EquipmentResponse) serviceResponse.getData();
            // An empty or missing page adds nothing and skips the adapter refresh.
            if (equipmentResponse != null && !ReportUtils.isNullOrEmpty(equipmentResponse.getEquipmentList()) ){
                setMultiComponentStatus(equipmentResponse.getEquipmentList());
                searchAdapter.notifyDataSetChanged();
            }


        }

        @Override
        public void onFailure(ServiceResponse serviceResponse) {
            if (mPullToRefreshListView != null)
                mPullToRefreshListView.hideFooter();
        }


    };

    /**
     * Builds the display description of the selected priorities and picks one icon from it,
     * testing stop now, service now, service soon, information and ok in that order. For example,
     * a description holding both the service soon and ok texts gets the service soon icon. Returns
     * -1 when none match.
     */
    private int getStatusImage(ArrayList<String> statusBeans) {
        String status = ReportUtils.describeStatuses(mContext, statusBeans);

        int statusImage = -1;
        if (status.contains(mContext.getString(R.string.stop_now)))
            statusImage = R.drawable.stop_now_list_icon;
        else if (status.contains(mContext.getString(R.string.service_now)))
            statusImage = R.drawable.service_now_list_icon;
        else if (status.contains(mContext.getString(R.string.service_soon)))
            statusImage = R.drawable.service_soon_list_icon;
        else if (status.contains(mContext.getString(R.string.information)))
            statusImage = R.drawable.info_list_icon;
        else if (status.contains(mContext.getString(R.string.ok)))
            statusImage = R.drawable.okay_list_icon;
        return statusImage;
    }

    /**
     * A "1" value gives the connected icon and wins over "0", which gives the disconnected icon.
     * Any other content returns -1, meaning no icon.
     */
    private int getStatusImageForActivity(ArrayList<String> activities) {
        int statusImage = -1;
        if(activities.contains("1")) {
            statusImage = R.drawable.connected_list;
        }
        else if(activities.contains("0")) {
            statusImage = R.drawable.disconnected_list;
        }

        return statusImage;
    }

    /**
     * Adds one header chip. An iconRes of -1 keeps the icon hidden and widens the title's left
     * padding from 5 to 10. A blank title or description leaves that view at its layout default.
     */
    private void inflateViewAndPopulate(int iconRes, String textViewTitle, String textViewDesc) {
        View viewChild = LayoutInflater.from(mContext).inflate(R.layout.search_result_header_child, null);
        ImageView iconImage = (ImageView) viewChild.findViewById(R.id.ivIcon);
        TextView textTitle = (TextView) viewChild.findViewById(R.id.tvTitle);
        TextView description = (TextView) viewChild.findViewById(R.id.tvDescription);
        if (iconRes != -1) {
            iconImage.setVisibility(View.VISIBLE);
            iconImage.setImageResource(iconRes);
            textTitle.setPadding(5,5,5,5);
        } else {
            textTitle.setPadding(10,5,5,5);
        }
        if (ReportUtils.isNotBlank(textViewTitle)) {
            textTitle.setVisibility(View.VISIBLE);
            textTitle.setText(textViewTitle);
        }
        if (ReportUtils.isNotBlank(textViewDesc)) {
            description.setVisibility(View.VISIBLE);
            description.setText(textViewDesc);
        }
        llSearchHeader.addView(viewChild);
    }

    private void populateHeader() {

        // Clears any chips left over, since a reused view would otherwise show them twice.
        llSearchHeader.removeAllViews();

        if (!isFromAutoSuggest) {
            // A priority chip is added only for 1 to 4 selected priorities; 0 or 5 or more adds
            // none.
            if (priorityFilters.size() > 0 && priorityFilters.size() < 5) {

                inflateViewAndPopulate(getStatusImage(priorityFilters),
                        mContext.getString(R.string.status),
                        ReportUtils.describeStatuses(mContext, priorityFilters));
            }

            // Added only for exactly one status value. A value other than "1" or "0" gives an
            // empty description and no icon.
            if(statusFilters != null && statusFilters.size() == 1) {

                String activityStatus = "";

                if ("1".equals(statusFilters.get(0))) {
                    activityStatus = mContext.getString(R.string.active);
                } else if ("0".equals(statusFilters.get(0))) {
                    activityStatus = mContext.getString(R.string.inactive);
                }

                inflateViewAndPopulate(getStatusImageForActivity(statusFilters),
                        mContext.getString(R.string.search_activity),
                        activityStatus);
            }

            // Uses the count passed in the arguments, not the loaded size; only the exact value
            // "1" takes the singular string.
            if (ReportUtils.isNotBlank(searchCount)) {
                if(!searchCount.equalsIgnoreCase("1")) {
                    inflateViewAndPopulate(-1, searchCount + " " + mContext.getString(R.string.results_found), null);
                } else {
                    inflateViewAndPopulate(-1, searchCount + " " + mContext.getString(R.string.result_found), null);
                }
            }
        } else {
            // Counts only the items loaded so far from the arguments, since later pages arrive
            // after the header is built.
            if(equipmentBeans.size() != 1) {
                inflateViewAndPopulate(-1, equipmentBeans.size() + " " + mContext.getString(R.string.results_found), null);
            }
            else {
                inflateViewAndPopulate(-1, equipmentBeans.size() + " " + mContext.getString(R.string.result_found), null);
            }
        }

    }

}
