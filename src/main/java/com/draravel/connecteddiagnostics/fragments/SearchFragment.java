/*
 * Runs the equipment search screen: typed text, chosen priority filters and chosen activity
 * filters go to a search service, and the user then sees either a results screen or an in-place
 * "no results" error. A search from the button, the keyboard search key or a picked suggestion
 * goes through invokeSearch ("getEquipments" on SearchController). Its success stores the response
 * in searchBean and chains fetchCountService ("getCounts" on EquipmentStatusController), whose
 * callback totals the counts and calls callSearchResultFragment. Shared fields carry state between
 * these asynchronous steps, so searchTextForCount, isFromAutosuggest and the filter lists must be
 * set before the requests that read them. Filter lists are loaded from PreferenceStore when the
 * view is built and replaced through the SearchFilterListener callbacks.
 */
package com.draravel.connecteddiagnostics.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.adapter.SearchAdapter;
import com.draravel.connecteddiagnostics.analytics.AnalyticsScreenProvider;
import com.draravel.connecteddiagnostics.analytics.SearchFilterListener;
import com.draravel.connecteddiagnostics.controllers.EquipmentStatusController;
import com.draravel.connecteddiagnostics.controllers.SearchController;
import com.draravel.connecteddiagnostics.core.BaseFragment;
import com.draravel.connecteddiagnostics.model.AutoCompleteResult;
import com.draravel.connecteddiagnostics.model.CountryCount;
import com.draravel.connecteddiagnostics.model.CountryCounts;
import com.draravel.connecteddiagnostics.model.EquipmentResponse;
import com.draravel.connecteddiagnostics.model.StatusInfo;
import com.draravel.connecteddiagnostics.network.api.ServiceCallback;
import com.draravel.connecteddiagnostics.network.api.ServiceExecutor;
import com.draravel.connecteddiagnostics.network.api.ServiceRequest;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.ui.NavigationActivity;
import com.draravel.connecteddiagnostics.util.Analytics;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.draravel.connecteddiagnostics.util.ReportUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Registers itself as the listener of both filter fragments, so their selections come back through
 * the two SearchFilterListener methods at the end of the class.
 */
public class SearchFragment extends BaseFragment implements AnalyticsScreenProvider, SearchFilterListener {


    private RelativeLayout rlSearch;
    private TextView tvSearchButton, tvSearchFilter, tvSearchActivityFilter,  customerName;
    private AutoCompleteTextView etSearchText;
    private RelativeLayout rlSearchFilter;
    private RelativeLayout rlSearchButton;
    private RelativeLayout rlSearchActivityFilter;


    /**
     * Set by every invokeSearch call, autocomplete ones included, and sent by fetchCountService as
     * the text to count for.
     */
    private String searchTextForCount;
    /**
     * allStatus and listForNeverConnected are recomputed by both invokeSearch and
     * fetchCountService from priorityList, statusList and isFromAutosuggest.
     */
    private ArrayList<String> priorityList, allStatus, listForNeverConnected;
    private ArrayList<String> statusList;
    private View dividerView;
    private View fragmentView;
    /**
     * Last successful "getEquipments" result; callSearchResultFragment reads its equipment list
     * once the count request finishes.
     */
    private EquipmentResponse searchBean;
    /**
     * Computed in invokeSearch and used only as the "intent_search_sort" bundle value.
     */
    private String sortOccurrence;

    private SearchAdapter autoCompleteAdapter;
    /**
     * True only while the "no results" top error shown by callSearchResultFragment is up, so
     * onDetach knows to hide it.
     */
    private boolean isSearchErrorDisplayed = false;

    /**
     * The same list instance is handed to SearchAdapter, so it is refilled in place rather than
     * replaced; suggestion clicks index into it by position.
     */
    private ArrayList<StatusInfo> autoCompleteList = new ArrayList<>();
    /**
     * True only when a suggestion was picked; the button and keyboard search paths reset it to
     * false.
     */
    private boolean isFromAutosuggest = false;


    /**
     * Whitespace-only text enables the button (see afterTextChanged) but a click on it then sends
     * nothing because of the isNotBlank check.
     */
    private View.OnClickListener searchButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            etSearchText.dismissDropDown();
            isFromAutosuggest = false;
            if (etSearchText != null && ReportUtils.isNotBlank(etSearchText.getText().toString())) {
                invokeSearch(false, etSearchText.getText().toString(), searchCallBackListener, false);
            }
        }
    };

    private ServiceCallback searchCallBackListener = new ServiceCallback() {
        @Override
        public void onSuccess(ServiceResponse response) {
            // The progress indicator stays visible here; it is hidden only when the chained count
            // request calls back.
            searchBean = (EquipmentResponse) response.getData();
            fetchCountService();
        }

        @Override
        public void onFailure(ServiceResponse response) {
            isSearchErrorDisplayed = false;
            hideProgress();

            // Bottom padding of 50 on the divider is the same spacing applied when the no-results
            // error is shown.
            dividerView.setPadding(0, 0, 0, 50);

            ReportUtils.showNetworkError(mContext, response);
        }

        @Override
        public void onStart() {
            showProgress();
        }

    };

    private ServiceCallback autoCompleteCallBackListener = new ServiceCallback() {
        @Override
        public void onSuccess(ServiceResponse response) {
            // Null or empty suggestions leave the previous list and dropdown untouched; failures
            // and starts are ignored, so autocomplete never shows progress.
            AutoCompleteResult resultBean = (AutoCompleteResult) response.getData();

            if (resultBean != null && !ReportUtils.isNullOrEmpty(resultBean.getSuggestions())) {

                if (autoCompleteList == null) autoCompleteList = new ArrayList<>();
                // Cleared and refilled in place because the adapter holds this exact list
                // instance.
                autoCompleteList.clear();

                if (resultBean.getSuggestions() != null)
                    autoCompleteList.addAll(resultBean.getSuggestions());

                setAutoCompleteAdapter();

            }
        }

        @Override
        public void onFailure(ServiceResponse response) {

        }

        @Override
        public void onStart() {

        }
    };

    /**
     * A failed count, or one with a null response or null data, still opens the results, just
     * without "intent_search_count".
     */
    private ServiceCallback countListener = new ServiceCallback() {

        @Override
        public void onSuccess(ServiceResponse response) {
            if (response != null && response.getData() != null) {

                CountryCounts counts = (CountryCounts) response.getData();

                ArrayList<CountryCount> countList = counts.getCountList();
                // Each count starts as "0", so any label missing from the response contributes
                // zero to the total.
                String redCounts = "0", redMonitoringCount = "0", amberCount = "0", amberMonitoringCount = "0",
                        greenCount = "0", grayCount = "0";

                if (countList != null && countList.size() > 0) {
                    for (CountryCount countObj : countList) {

                        // Label "0" is checked on its own, ahead of the else-if chain for labels
                        // "1" to "5"; labels outside "0" to "5" are ignored.
                        if (countObj.getLabel().equalsIgnoreCase("0"))
                            grayCount = countObj.getCount();

                        if (countObj.getLabel().equalsIgnoreCase("1"))
                            redCounts = countObj.getCount();

                        else if (countObj.getLabel().equalsIgnoreCase("2"))
                            redMonitoringCount = countObj.getCount();

                        else if (countObj.getLabel().equalsIgnoreCase("3"))
                            amberCount = countObj.getCount();

                        else if (countObj.getLabel().equalsIgnoreCase("4"))
                            amberMonitoringCount = countObj.getCount();

                        else if (countObj.getLabel().equalsIgnoreCase("5"))
                            greenCount = countObj.getCount();

                    }
                }


                // For example, if only label "1" with count "4" and label "5" with count "10"
                // arrive, the arguments are "0", "4", "0", "0", "0", "10".
                String totalCount = ReportUtils.sumIntegers(grayCount, redCounts, redMonitoringCount, amberCount,
                        amberMonitoringCount, greenCount);

                isSearchErrorDisplayed = false;
                hideProgress();

                callSearchResultFragment(totalCount);
            } else {
                hideProgress();
                callSearchResultFragment(null);
            }
        }

        @Override
        public void onFailure(ServiceResponse response) {
            hideProgress();
            callSearchResultFragment(null);
        }

    };

    /**
     * Opens SearchResultFragment only when the stored search returned at least one item of
     * equipment; an empty or missing list shows the no-results top error and keeps the user on
     * this screen.
     */
    private void callSearchResultFragment(String totalCount) {

        if (searchBean != null && !ReportUtils.isNullOrEmpty(searchBean.getEquipmentList())) {

            ReportUtils.hideKeyboard(mContext, etSearchText);

            Bundle bundle = new Bundle();
            bundle.putSerializable("equipment_bean_for_search", searchBean.getEquipmentList());
            // An empty priority selection is sent as all status codes, matching the priority codes
            // used for the request.
            if (priorityList != null && !priorityList.isEmpty()) {
                bundle.putSerializable("intent_priorities_selected", priorityList);
            } else {
                bundle.putSerializable("intent_priorities_selected", ReportUtils.getAllStatusCodes());
            }
            // Reads the field at the moment the count returns; for a picked suggestion the field
            // was already set to its code, so it matches what was searched.
            bundle.putString("intent_search_text", etSearchText.getText().toString());
            bundle.putBoolean("intent_is_from_auto_suggest", isFromAutosuggest);
            bundle.putSerializable("intent_status_selected", statusList);

            // Left out on a failed or empty count response, as the comment on countListener
            // describes.
            if (totalCount != null)
                bundle.putSerializable("intent_search_count", totalCount);

            bundle.putSerializable("intent_search_sort", sortOccurrence);

            mContext.openFragment(SearchResultFragment.class, bundle);

        } else {
            ReportUtils.hideKeyboard(mContext, etSearchText);
            isSearchErrorDisplayed = true;
            dividerView.setPadding(0, 0, 0, 50);
            showOrHideTopError(mContext, true, mContext.getString(R.string.search_error_title), mContext.getString(R.string.search_error_description), "", "",
                    true, R.drawable.ic_menu_search);
        }
    }

    /**
     * Applies the same priority and status rules as invokeSearch, but reads the isFromAutosuggest
     * field instead of a parameter, so the field must already hold the value used for the search.
     */
    private void fetchCountService() {

        listForNeverConnected = (priorityList != null && !priorityList.isEmpty()) ? priorityList : ReportUtils.getAllStatusCodes();

        if (isFromAutosuggest) {
            listForNeverConnected = ReportUtils.getAllStatusCodes();
            allStatus = ReportUtils.getDefaultFilterList();
        } else {
            allStatus = statusList;
        }

        // Sends the status list, the "priority" grouping, the last searched text, the
        // inactive-weeks setting and the priority codes, in this order.
        Object[] input = {allStatus, "priority",
                searchTextForCount, ReportUtils.getInactiveWeeks(mContext), listForNeverConnected};

        ServiceRequest serviceRequest = new ServiceRequest(mContext,
                "getCounts", input, countListener);
        ServiceExecutor.executeAsync(serviceRequest,
                EquipmentStatusController.class);
    }

    /**
     * Called once from onCreateView for the cached view: looks up the widgets, wires every
     * listener and loads the saved filters.
     */
    private void initializeViewElements(View rootView) {
        rlSearch = (RelativeLayout) rootView.findViewById(R.id.rlSearchEditText);
        etSearchText = (AutoCompleteTextView) rootView.findViewById(R.id.etSearch);

        tvSearchButton = (TextView) rootView.findViewById(R.id.tvSearchButton);
        rlSearchFilter = (RelativeLayout) rootView.findViewById(R.id.rlSearchFilter);
        rlSearchButton = (RelativeLayout) rootView.findViewById(R.id.rlSearchButton);

        rlSearchActivityFilter = (RelativeLayout) rootView.findViewById(R.id.rlSearchActivityFilter);
        tvSearchActivityFilter = (TextView) rootView.findViewById(R.id.tvSearchActivityFilter);


        rlSearchButton.setOnClickListener(searchButtonClickListener);
        tvSearchFilter = (TextView) rootView.findViewById(R.id.tvSearchFilter);


        dividerView = rootView.findViewById(R.id.view3);


        customerName = (TextView) rootView.findViewById(R.id.tvCustomerName);

        // Demo mode shows a fixed name; otherwise the stored customer name is shown, or the label
        // is hidden when that value is blank.
        if (ReportUtils.isDemoMode()) {
            customerName.setText(mContext.getResources().getString(R.string.demo_customer_name));
        } else {
            if (ReportUtils.isNotBlank(PreferenceStore.getStringOrEmpty("customerNameupdatted"))) {
                customerName.setText(PreferenceStore.getStringOrEmpty("customerNameupdatted"));
            } else {
                customerName.setVisibility(View.GONE);
            }
        }

        etSearchText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // A threshold of 1 lets the adapter filter and show the dropdown from the first character.
        etSearchText.setThreshold(1);

        etSearchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Request suggestions once three characters have been typed
                if (s.length() == 3) {
                    // Fires only when the length becomes exactly three: typing "abcd" sends "abc"
                    // once, pasting "abcdef" into an empty field sends nothing, and deleting back
                    // to three characters sends again.
                    invokeSearch(true, s.toString(), autoCompleteCallBackListener, false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text, spaces included, enables the button; blank text is rejected
                // later by the click and keyboard handlers.
                if (s != null && s.length() > 0) {
                    toggleSubmitButtonStatus(true);
                } else {
                    toggleSubmitButtonStatus(false);
                }
            }
        });


        etSearchText.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Set before the search so that fetchCountService and the result bundle see the
                // suggestion path.
                isFromAutosuggest = true;
                StatusInfo item = autoCompleteList.get(position);
                if (item != null) {
                    // setText runs the TextWatcher above, which also enables the search button for
                    // the new text.
                    etSearchText.setText(item.getCode());
                    // Enabled items also count as a recent search; every pick is still logged as
                    // AutoSuggest.
                    if (item.getEnabled()) {
                        Analytics.sendEvent("Recent_Search", "Search",
                                1, "Recent_Search");
                    }
                    Analytics.sendEvent("AutoSuggest", "Search", 1, "AutoSuggest");
                    invokeSearch(false, item.getCode(), searchCallBackListener, true);
                }

            }


        });


        etSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key is consumed even when the text is blank, so nothing runs; other
                // editor actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (etSearchText != null && ReportUtils.isNotBlank(etSearchText.getText().toString())) {

                        isFromAutosuggest = false;
                        etSearchText.dismissDropDown();
                        ReportUtils.hideKeyboard(mContext, etSearchText);
                        invokeSearch(false, etSearchText.getText().toString(), searchCallBackListener, false);
                        // Logs the searched text itself as the event label.
                        Analytics.sendEvent("UI_Action", "Search", 1, etSearchText.getText().toString());
                    }
                    return true;
                }
                return false;
            }

        });

        if (rlSearchFilter != null) {
            // Hands this fragment to the filter screen as its listener and swaps it into the
            // content area; the choice returns through onSearchPriorityFilterSelected.
            rlSearchFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchFilterFragment searchFilterFragment = new SearchFilterFragment();
                    searchFilterFragment.setListener(SearchFragment.this);
                    changeContentFragment(searchFilterFragment);
                }
            });
        }

        if (rlSearchActivityFilter != null) {
            // Same pattern for the activity filter; the choice returns through
            // onSearchStatusFilterSelected.
            rlSearchActivityFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchActivityFilterFragment searchFilterFragment = new SearchActivityFilterFragment();
                    searchFilterFragment.setListener(SearchFragment.this);
                    changeContentFragment(searchFilterFragment);
                }
            });
        }

        // The button starts disabled because the field is empty when the view is first built.
        toggleSubmitButtonStatus(false);

        setPriorityListForAll(PreferenceStore.getStringSet("filter_list"));
        setStatusListForAll(PreferenceStore.getStringSet("activity_filter_list"));
        setOrUpdateSearchFilter();
        setOrUpdateSearchActivityFilter();

        // Creates the adapter over the still-empty suggestion list so later results only need
        // notifyDataSetChanged.
        setAutoCompleteAdapter();

    }

    /**
     * The autocomplete branch ignores the serviceCallback argument and always uses
     * autoCompleteCallBackListener; the isFromAutosuggest parameter shadows the field, and callers
     * pass the value the field already holds.
     */
    private void invokeSearch(boolean isAutocomplete, String text, ServiceCallback serviceCallback,
                              Boolean isFromAutosuggest) {
        searchTextForCount = text;

        ServiceRequest serviceRequest = null;

        if (isAutocomplete) {
            Object[] input = {text};
            serviceRequest = new ServiceRequest(mContext, "getAutoSearchResults",
                    input, autoCompleteCallBackListener);
        } else {

            // "REPORTEDTIME" when no priority is selected, otherwise
            // "EQUIP_FAULT_OCCURRENCE_TIME"; the request below always uses the fault-occurrence
            // order, so this value only reaches the results screen.
            sortOccurrence = (ReportUtils.isNullOrEmpty(priorityList)) ? "REPORTEDTIME" : "EQUIP_FAULT_OCCURRENCE_TIME";

            listForNeverConnected = (priorityList != null && !priorityList.isEmpty()) ? priorityList : ReportUtils.getAllStatusCodes();

            // A suggestion search drops the user's filters, using all status codes and the default
            // filter list instead.
            if (isFromAutosuggest) {
                listForNeverConnected = ReportUtils.getAllStatusCodes();
                allStatus = ReportUtils.getDefaultFilterList();
            } else {
                allStatus = statusList;
            }

            // Always requests a descending sort by fault occurrence time for the given text and
            // filters.
            Object[] input = {"30", "1", allStatus, "EQUIP_FAULT_OCCURRENCE_TIME", "DESC", text,
                    listForNeverConnected, ReportUtils.getInactiveWeeks(mContext), isFromAutosuggest};

            serviceRequest = new ServiceRequest(mContext, "getEquipments",
                    input, serviceCallback);
        }

        ServiceExecutor.executeAsync(serviceRequest,
                SearchController.class);
    }

    /**
     * First call creates the adapter bound to autoCompleteList and the text field; later calls
     * only signal that the shared list changed.
     */
    private void setAutoCompleteAdapter() {
        if (autoCompleteAdapter == null) {
            autoCompleteAdapter = new SearchAdapter(mContext, R.layout.search_auto_complete_layout,
                    autoCompleteList, etSearchText);
            etSearchText.setAdapter(autoCompleteAdapter);

        } else {

            autoCompleteAdapter.notifyDataSetChanged();
        }

        if (etSearchText.getText() != null && ReportUtils.isNotBlank(etSearchText.getText().toString())) {
            // Refilters against the current text and closes the dropdown when nothing matches; on
            // the first call the text is empty, so no filtering runs.
            autoCompleteAdapter.getFilter().filter(etSearchText.getText(), new Filter.FilterListener() {

                @Override
                public void onFilterComplete(int count) {
                    if (count == 0) {
                        etSearchText.dismissDropDown();
                    }
                }
            });
        }

    }

    private void setOrUpdateSearchActivityFilter() {
        if (tvSearchActivityFilter != null) {
            if (statusList != null && statusList.size() != 0) {
                // Two statuses count as "all", matching the two defaults ("1" and "0") stored by
                // setStatusListForAll; an empty list shows "none".
                if (statusList.size() == 2)
                    tvSearchActivityFilter.setText(mContext.getString(R.string.search_filter_all));
                else
                    tvSearchActivityFilter.setText(ReportUtils.describeSearchFilters(mContext, statusList));
            } else {
                tvSearchActivityFilter.setText(mContext.getString(R.string.search_filter_none));
            }
        }
    }

    private void setOrUpdateSearchFilter() {
        if (tvSearchFilter != null) {
            if (priorityList != null && priorityList.size() != 0) {
                // Five priorities count as "all", matching the five defaults ("1" to "5") stored
                // by setPriorityListForAll.
                if (priorityList.size() == 5)
                    tvSearchFilter.setText(mContext.getString(R.string.search_filter_all));
                else
                    tvSearchFilter.setText(ReportUtils.describeStatuses(mContext, priorityList));
            } else {
                tvSearchFilter.setText(mContext.getString(R.string.search_filter_none));
            }
        }
    }


    /**
     * A null preference set is treated as first use: all five priorities are selected and saved,
     * so later loads take the else branch.
     */
    private void setPriorityListForAll(Set<String> preferenceList) {

        if (priorityList == null)
            priorityList = new ArrayList<>();

        if (preferenceList == null) {
            //All priorities enabled by default
            priorityList.add("1");
            priorityList.add("2");
            priorityList.add("3");
            priorityList.add("4");
            priorityList.add("5");

            // A HashSet is saved, so the stored selection has no order or duplicates; the list
            // rebuilt from it may come back in a different order.
            PreferenceStore.putStringSet("filter_list", new HashSet(priorityList));
        } else {
            //Add the selected priorities
            priorityList.clear();
            priorityList.addAll(preferenceList);
        }
    }

    /**
     * A null preference set selects statuses "1" and "0" and saves them; a saved set replaces the
     * list's contents.
     */
    private void setStatusListForAll(Set<String> preferenceList) {

        if (statusList == null)
            statusList = new ArrayList<>();

        if (preferenceList == null) {

            statusList.add("1");
            statusList.add("0");
            PreferenceStore.putStringSet("activity_filter_list", new HashSet(statusList));
        } else {
            //Add the selected statuses
            statusList.clear();
            statusList.addAll(preferenceList);
        }
    }

    /**
     * Enabled shows white button text and disabled shows gray, so the colour always reflects
     * whether a click will register.
     */
    private void toggleSubmitButtonStatus(boolean enabled) {
        if (enabled) {
            rlSearchButton.setEnabled(true);
            tvSearchButton.setTextColor(Color.WHITE);
        } else {
            rlSearchButton.setEnabled(false);
            tvSearchButton.setTextColor(Color.GRAY);
        }
    }

    @Override
    public String getAnalyticsScreenName() {
        return "Search";
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated and initialized only once; a later call returns the same view,
        // keeping the typed text, listeners and filters.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.search_layout, container,
                    false);
            fragmentView = getCompleteView(fragmentView, true);
            initializeViewElements(fragmentView);
        }
        return fragmentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Hides the top error only if this fragment showed it.
        if (isSearchErrorDisplayed) {
            showOrHideTopError(mContext, false, "", "", "", "");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the keyboard from staying open over whichever screen comes next.
        ReportUtils.hideKeyboard(mContext, etSearchText);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the navigation menu only when hosted by NavigationActivity, then refocuses the
        // field and resets its background.
        if (mContext instanceof NavigationActivity) {
            ((NavigationActivity) mContext).populateMenuItems(getResources(),
                    true, true, true, true,
                    true, true);
        }
        showHomeAsUpIcon(mContext, true);

        if (etSearchText != null) {
            etSearchText.requestFocus();
        }
        rlSearch.setBackground(ContextCompat.getDrawable(mContext, R.color.blue_selected_start));
    }

    /**
     * Copies the selection into the existing list and refreshes its label; this method does not
     * write PreferenceStore, and the new list is first sent on the next search.
     */
    @Override
    public void onSearchPriorityFilterSelected(ArrayList<String> filterList) {
        // set priority list
        if (priorityList == null)
            priorityList = new ArrayList<>();

        priorityList.clear();
        priorityList.addAll(filterList);

        setOrUpdateSearchFilter();
    }

    @Override
    public void onSearchStatusFilterSelected(ArrayList<String> statusFilterList) {
        if (statusList == null)
            statusList = new ArrayList<>();

        statusList.clear();
        statusList.addAll(statusFilterList);

        setOrUpdateSearchActivityFilter();
    }
}
