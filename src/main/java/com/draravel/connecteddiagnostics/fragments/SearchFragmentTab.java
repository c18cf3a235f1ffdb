/*
 * Drives an equipment search screen: the user types text, picks activity filters ("1" and "0") and
 * priority filters ("1" to "5"), and runs a search that opens a result screen. A search runs in
 * two steps: invokeSearch sends a "getEquipments" request through SearchController, then
 * searchCallBackListener stores the result and fetchCountService sends a "getCounts" request
 * through EquipmentStatusController. The count callback then calls callSearchResultFragment, which
 * either shows an error banner or opens SearchResultFragment. The filter lists, checkboxes and the
 * "filter_list" and "activity_filter_list" preference sets are kept in step. Typing exactly three
 * characters fetches autocomplete suggestions.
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
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.adapter.SearchAdapter;
import com.draravel.connecteddiagnostics.analytics.AnalyticsScreenProvider;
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
 * Serves as the click listener for every filter row and the search button, and names itself
 * "Search" for analytics.
 */
public class SearchFragmentTab extends BaseFragment implements View.OnClickListener,
        AnalyticsScreenProvider {
    private RelativeLayout activeFilter;
    /**
     * Activity filter codes: "1" for active and "0" for inactive. checkIfLast stops a click from
     * removing the only remaining entry.
     */
    private ArrayList<String> statusList;
    /**
     * Priority filter codes "1" to "5", one per priority checkbox. When it is empty, the requests
     * and the result bundle use ReportUtils.getAllStatusCodes() instead.
     */
    private ArrayList<String> priorityList;
    private RelativeLayout inactiveFilter;

    private CheckBox cbActive;
    private CheckBox cbInactive;

    private TextView tvSearchButton;
    private RelativeLayout rlSearchButton, rlStopFilter, rlServiceNowFilter,
            rlServiceSoonFilter, rlInformationFilter, rlOKFilter;

    private CheckBox cbStopNow, cbServiceNow, cbServiceSoon, cbInformation,
            cbOK;

    private AutoCompleteTextView etSearchText;

    private View dividerView;
    private RelativeLayout rlSearch;

    private SearchAdapter autoCompleteAdapter;

    /**
     * The priority list sent to the server. It is recomputed before each equipment request and
     * again before each count request.
     */
    private ArrayList<String> listForNeverConnected;

    private View fragmentView;

    /**
     * The equipment response of the last successful search. It is set before the count request and
     * read when the result screen is opened.
     */
    EquipmentResponse searchBean;
    private TextView customerName;

    /**
     * True while the "no results" banner is showing, so onDetach knows to hide it.
     */
    private boolean isSearchErrorDisplayed = false;

    private ArrayList<StatusInfo> autoCompleteList = new ArrayList<>();

    /**
     * Set to true by a suggestion tap and to false by a typed search. fetchCountService reads it
     * so the count request uses the same filters as the equipment request before it.
     */
    private boolean isFromAutosuggest;

    /**
     * The callback for the equipment search. On success it starts the count request and does not
     * hide the progress indicator; the count path hides it later.
     */
    private ServiceCallback searchCallBackListener = new ServiceCallback() {
        @Override
        public void onStart() {
            showProgress();
        }

        @Override
        public void onSuccess(ServiceResponse response) {
            isSearchErrorDisplayed = false;

            searchBean = (EquipmentResponse) response.getData();

            // The count request must follow, because only its callback opens the result screen or
            // shows the empty-result error.
            fetchCountService();
        }

        // On failure no result screen is opened; the progress indicator is hidden and a network
        // error is reported instead.
        @Override
        public void onFailure(ServiceResponse response) {
            isSearchErrorDisplayed = false;

            hideProgress();

            dividerView.setPadding(0, 0, 0, 50);

            ReportUtils.showNetworkError(mContext, response);
        }
    };

    /**
     * The activity filter list actually sent with the last request. After a suggestion tap it is
     * the default filter list instead of the user's selection.
     */
    private ArrayList<String> allStatus;

    /**
     * Turns the per-label counts from "getCounts" into one total string and hands it to
     * callSearchResultFragment. Any failure or empty response passes null, so the result screen
     * opens without a count.
     */
    private ServiceCallback countListener = new ServiceCallback() {
        @Override
        public void onSuccess(ServiceResponse response) {
            if (response == null || response.getData() == null) {
                callSearchResultFragment(null);
                return;
            }

            CountryCounts countryCounts = (CountryCounts) response.getData();

            ArrayList<CountryCount> countries = countryCounts.getCountList();

            // Each count starts at "0", so a label missing from the response adds nothing.
            String offlineCount = "0", stopCount = "0", serviceNowCount = "0", serviceSoonCount = "0", informationCount = "0", okCount = "0";

            if (countries != null && countries.size() > 0) {
                for (final CountryCount countryCount : countries) {
                    // Label "0" is checked on its own, outside the if/else chain used for labels
                    // "1" to "5".
                    if (countryCount.getLabel().equalsIgnoreCase("0")) {
                        offlineCount = countryCount.getCount();
                    }
                    if (countryCount.getLabel().equalsIgnoreCase("1")) {
                        stopCount = countryCount.getCount();
                    } else if (countryCount.getLabel().equalsIgnoreCase("2")) {
                        serviceNowCount = countryCount.getCount();
                    } else if (countryCount.getLabel().equalsIgnoreCase("3")) {
                        serviceSoonCount = countryCount.getCount();
                    } else if (countryCount.getLabel().equalsIgnoreCase("4")) {
                        informationCount = countryCount.getCount();
                    } else if (countryCount.getLabel().equalsIgnoreCase("5")) {
                        okCount = countryCount.getCount();
                    }
                }
            }

            // Example: labels "1" with count "4" and "5" with count "10", and no others, lead to
            // the call sumIntegers("0", "4", "0", "0", "0", "10").
            final String sum = ReportUtils.sumIntegers(offlineCount,
                    stopCount, serviceNowCount, serviceSoonCount,
                    informationCount, okCount);

            isSearchErrorDisplayed = false;

            hideProgress();

            callSearchResultFragment(sum);
        }

        @Override
        public void onFailure(ServiceResponse response) {
            callSearchResultFragment(null);
        }
    };

    /**
     * Decides the outcome of a search from searchBean. No equipment shows the search error banner.
     * Otherwise the list, filters, text, origin flag, optional count and sort key are bundled and
     * SearchResultFragment is opened. It also hides the progress indicator, which covers the
     * count-failure path.
     */
    private void callSearchResultFragment(String sum) {
        hideProgress();

        // A null bean and an empty equipment list are handled the same way.
        if (searchBean == null
                || ReportUtils.isNullOrEmpty(searchBean.getEquipmentList())) {
            ReportUtils.hideKeyboard(mContext, etSearchText);

            isSearchErrorDisplayed = true;

            dividerView.setPadding(0, 0, 0, 50);
            showOrHideTopError(
                    mContext,
                    true,
                    mContext.getString(R.string.search_error_title),
                    mContext.getString(R.string.search_error_description),
                    "",
                    "",
                    true,
                    R.drawable.ic_menu_search);
        } else {
            ReportUtils.hideKeyboard(mContext, etSearchText);

            Bundle bundle = new Bundle();

            bundle.putSerializable("equipment_bean_for_search",
                    searchBean.getEquipmentList());

            // Mirrors the request logic: when no priority is selected, the result screen receives
            // all status codes.
            bundle.putSerializable("intent_priorities_selected",
                    priorityList == null
                            || priorityList.isEmpty() ? ReportUtils.getAllStatusCodes() : priorityList);

            bundle.putString("intent_search_text", etSearchText
                    .getText().toString());
            bundle.putSerializable("intent_status_selected", statusList);
            bundle.putBoolean("intent_is_from_auto_suggest", isFromAutosuggest);
            if (sum != null) {
                bundle.putSerializable("intent_search_count", sum);
            }

            // sortOccurrence is set in invokeSearch and depends on whether statusList was empty at
            // search time.
            bundle.putSerializable("intent_search_sort", sortOccurrence);

            mContext.openFragment(
                    SearchResultFragment.class, bundle);
        }
    }

    /**
     * Reports whether a click on activity filter 1 (active) or 2 (inactive) would uncheck the only
     * remaining activity filter. Example: statusList is ["1"] and cbActive is checked; clicking
     * active returns true and nothing changes. Other positions always return false, so priority
     * filters can all be cleared.
     */
    private boolean checkIfLast(int filter) {
        switch (filter) {
            case 1:
                if (cbActive.isChecked() && statusList.size() == 1) {
                    return true;
                }
                break;

            case 2:
                if (cbInactive.isChecked() && statusList.size() == 1) {
                    return true;
                }

                break;
        }

        return false;
    }

    /**
     * Runs only after a successful equipment search. It reuses searchTextForCount and the field
     * isFromAutosuggest, so it must follow the invokeSearch call whose results it counts.
     */
    private void fetchCountService() {
        listForNeverConnected = priorityList == null || priorityList.isEmpty() ? ReportUtils.getAllStatusCodes() : priorityList;

        // A suggestion tap ignores the user's filters: all status codes and the default activity
        // list are sent instead.
        if (isFromAutosuggest) {
            listForNeverConnected = ReportUtils.getAllStatusCodes();

            allStatus = ReportUtils.getDefaultFilterList();
        } else {
            allStatus = statusList;
        }

        // The arguments are positional: the activity list, "priority", the search text, the
        // inactive-week setting and the priority list.
        ServiceRequest serviceRequest = new ServiceRequest(mContext,
                "getCounts", new Object[]{allStatus, "priority",
                searchTextForCount, ReportUtils.getInactiveWeeks(mContext),
                listForNeverConnected}, countListener);

        ServiceExecutor
                .executeAsync(serviceRequest, EquipmentStatusController.class);
    }

    /**
     * Builds the screen once. It loads both filter lists from preferences, binds the views and
     * listeners, shows the customer name, wires the search field's typing, suggestion and keyboard
     * handlers, and then fills in defaults.
     */
    private void initializeViewElements(View view) {
        // A null set means nothing was saved yet. The list then stays empty here and
        // setPriorityListForAll fills it with defaults further down.
        Set<String> filterList = PreferenceStore.getStringSet("filter_list");

        if (priorityList == null) {
            priorityList = new ArrayList<>();
        }

        if (filterList != null) {
            priorityList.clear();
            priorityList.addAll(filterList);
        }

        Set<String> activityFilterList = PreferenceStore.getStringSet(
                "activity_filter_list");

        if (statusList == null) {
            statusList = new ArrayList<>();
        }

        if (activityFilterList != null) {
            statusList.clear();
            statusList.addAll(activityFilterList);
        }

        activeFilter = (RelativeLayout) view.findViewById(R.id.active_filter);
        inactiveFilter = (RelativeLayout) view
                .findViewById(R.id.inactive_filter);
        cbActive = (CheckBox) view.findViewById(R.id.cb_active);
        cbInactive = (CheckBox) view.findViewById(R.id.cb_inactive);

        rlStopFilter = (RelativeLayout) view.findViewById(R.id.rlStopFilter);
        rlServiceNowFilter = (RelativeLayout) view
                .findViewById(R.id.rlServiceNowFilter);
        rlServiceSoonFilter = (RelativeLayout) view
                .findViewById(R.id.rlServiceSoonFilter);
        rlInformationFilter = (RelativeLayout) view
                .findViewById(R.id.rlInformationFilter);
        rlOKFilter = (RelativeLayout) view.findViewById(R.id.rlOKFilter);

        cbOK = (CheckBox) view.findViewById(R.id.cbOK);

        cbStopNow = (CheckBox) view.findViewById(R.id.cbStop);
        cbServiceNow = (CheckBox) view.findViewById(R.id.cbServiceNow);
        cbServiceSoon = (CheckBox) view.findViewById(R.id.cbServiceSoon);
        cbInformation = (CheckBox) view.findViewById(R.id.cbInformation);

        activeFilter.setOnClickListener(this);
        inactiveFilter.setOnClickListener(this);

        rlStopFilter.setOnClickListener(this);

        rlServiceNowFilter.setOnClickListener(this);
        rlServiceSoonFilter.setOnClickListener(this);
        rlInformationFilter.setOnClickListener(this);
        rlOKFilter.setOnClickListener(this);

        // The checkboxes are synced here from the loaded lists. They are synced again after the
        // defaults are applied, because a first run has empty lists at this point.
        setStatusList(statusList, false);
        setStatusList(priorityList, true);

        rlSearch = (RelativeLayout) view.findViewById(R.id.rlSearchEditText);
        etSearchText = (AutoCompleteTextView) view.findViewById(R.id.etSearch);
        tvSearchButton = (TextView) view.findViewById(R.id.tvSearchButton);
        rlSearchButton = (RelativeLayout) view
                .findViewById(R.id.rlSearchButton);
        rlSearchButton.setOnClickListener(this);

        dividerView = view.findViewById(R.id.view3);

        customerName = (TextView) view.findViewById(R.id.tvCustomerName);
        // Demo mode always shows the demo name. Otherwise the name row is hidden when the stored
        // "customerNameupdatted" value is blank.
        if (ReportUtils.isDemoMode()) {
            customerName.setText(mContext.getResources().getString(R.string.demo_customer_name));
        } else {
            if (!ReportUtils.isNotBlank(PreferenceStore
                    .getStringOrEmpty("customerNameupdatted"))) {
                customerName.setVisibility(View.GONE);
            } else {
                customerName.setText(PreferenceStore
                        .getStringOrEmpty("customerNameupdatted"));
            }
        }

        etSearchText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // A threshold of 1 lets the dropdown filter from the first character. New suggestions are
        // fetched only by the three-character rule below.
        etSearchText.setThreshold(1);

        etSearchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, int start,
                                      int before, int count) {
                // Fires only when the length is exactly 3. For example, typing "abc" fetches
                // suggestions, but "ab" and "abcd" do not, so later characters only filter what
                // was fetched.
                if (s.length() == 3) {
                    invokeSearch(true, s.toString(),
                            autoCompleteCallBackListener, false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // The search button is enabled only while the field holds at least one character.
            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    toggleSubmitButtonStatus(true);
                } else {
                    toggleSubmitButtonStatus(false);
                }
            }
        });

        // Tapping a suggestion fills the field with the item's code and searches at once, in
        // suggestion mode, which overrides the selected filters.
        etSearchText.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                isFromAutosuggest = true;

                // The item is looked up by position in autoCompleteList.
                StatusInfo item = autoCompleteList.get(position);

                if (item != null) {
                    etSearchText.setText(item.getCode());

                    // Enabled items also send a "Recent_Search" event. The "AutoSuggest" event is
                    // sent for every tap.
                    if (item.getEnabled()) {
                        Analytics.sendEvent("Recent_Search", "Search", 1, "Recent_Search");
                    }

                    Analytics.sendEvent("AutoSuggest", "Search", 1, "AutoSuggest");
                    invokeSearch(false, item.getCode(), searchCallBackListener,
                            true);
                }
            }
        });

        // The keyboard's search action runs the same search as the button for non-blank text. It
        // also saves both filter sets and sends the typed text as an analytics label.
        etSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;

                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        if (etSearchText != null
                                && ReportUtils.isNotBlank(etSearchText
                                .getText().toString())) {
                            isFromAutosuggest = false;

                            etSearchText.dismissDropDown();
                            ReportUtils.hideKeyboard(mContext,
                                    etSearchText);

                            invokeSearch(false, etSearchText
                                            .getText().toString(),
                                    searchCallBackListener, false);

                            PreferenceStore.putStringSet("filter_list",
                                    new HashSet<>(priorityList));

                            PreferenceStore.putStringSet("activity_filter_list",
                                    new HashSet<>(statusList));

                            Analytics.sendEvent("UI_Action", "Search", 1,
                                    etSearchText.getText().toString());
                        }
                        // The search action counts as handled even when the text is blank, so the
                        // keyboard does nothing else with it. Other actions return false.
                        handled = true;
                        break;
                }
                return handled;
            }
        });

        // Starts disabled, because the field is empty when the view is built.
        toggleSubmitButtonStatus(false);

        // These calls apply defaults when no set was saved ("1" to "5" for priorities, "1" and "0"
        // for activity) and write those defaults back to preferences.
        setPriorityListForAll(PreferenceStore.getStringSet("filter_list"));

        setStatusListForAll(PreferenceStore.getStringSet("activity_filter_list"));

        // Syncs the checkboxes again so they match any defaults just applied.
        setStatusList(statusList, false);
        setStatusList(priorityList, true);

        setAutoCompleteAdapter();
    }

    /**
     * The text of the most recent invokeSearch call, autocomplete calls included.
     * fetchCountService sends it with the count request.
     */
    private String searchTextForCount;

    /**
     * Fills the suggestion list. An empty or null result leaves the previous suggestions in place,
     * and failures are ignored.
     */
    private ServiceCallback autoCompleteCallBackListener = new ServiceCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(ServiceResponse response) {
            AutoCompleteResult autoSearch = (AutoCompleteResult) response
                    .getData();

            if (autoSearch == null
                    || ReportUtils.isNullOrEmpty(autoSearch.getSuggestions())) {
                return;
            }

            if (autoCompleteList == null) {
                autoCompleteList = new ArrayList<>();
            }

            // The same list object is cleared and refilled rather than replaced, so the object
            // handed to SearchAdapter when it was created stays in use.
            autoCompleteList.clear();

            if (autoSearch.getSuggestions() != null) {
                autoCompleteList.addAll(autoSearch.getSuggestions());
            }

            setAutoCompleteAdapter();
        }

        @Override
        public void onFailure(ServiceResponse response) {

        }
    };

    private String sortOccurrence;

    /**
     * Sends either an autocomplete request or an equipment search through SearchController. When
     * isAutoSuggest is true, the callBack and isFromAutosuggest parameters are not used, and the
     * autocomplete listener is always used. The isFromAutosuggest parameter shadows the field of
     * the same name.
     */
    private void invokeSearch(boolean isAutoSuggest,
                              String searchTextForCount,
                              ServiceCallback callBack,
                              boolean isFromAutosuggest) {

        ServiceRequest serviceRequest;
        // This is stored before either request, so a suggestion fetch also replaces the text that
        // a later count request will use.
        this.searchTextForCount = searchTextForCount;

        if (isAutoSuggest) {
            serviceRequest = new ServiceRequest(mContext,
                    "getAutoSearchResults",
                    new Object[]{searchTextForCount},
                    autoCompleteCallBackListener);
        } else {
            // Example: an empty statusList gives "REPORTEDTIME", otherwise
            // "EQUIP_FAULT_OCCURRENCE_TIME". This value goes only into the result bundle; the
            // request below always sends "EQUIP_FAULT_OCCURRENCE_TIME" and "DESC".
            sortOccurrence = ReportUtils.isNullOrEmpty(statusList) ? "REPORTEDTIME" : "EQUIP_FAULT_OCCURRENCE_TIME";

            listForNeverConnected = priorityList == null || priorityList.isEmpty() ? ReportUtils.getAllStatusCodes() : priorityList;

            if (isFromAutosuggest) {
                listForNeverConnected = ReportUtils.getAllStatusCodes();

                allStatus = ReportUtils.getDefaultFilterList();
            } else {
                allStatus = statusList;
            }

            // The positional arguments are "30", "1", the activity list, the sort column, the
            // direction, the text, the priority list, the inactive weeks and the suggestion flag.
            serviceRequest = new ServiceRequest(mContext,
                    "getEquipments", new Object[]{
                    "30", "1", allStatus, "EQUIP_FAULT_OCCURRENCE_TIME",
                    "DESC", searchTextForCount, listForNeverConnected, ReportUtils.getInactiveWeeks(mContext), isFromAutosuggest},
                    callBack);
        }
        ServiceExecutor.executeAsync(serviceRequest,
                SearchController.class);
    }

    /**
     * Removes the first entry that matches filterToRemove, ignoring case. The loop stops right
     * after the removal, so the iteration never continues over the changed list. A missing value
     * leaves the list unchanged.
     */
    private void removeFromSearchFilter(String filterToRemove, ArrayList<String> filterList) {
        int checkIndex = 0;

        for (String filter : filterList) {
            if (filter.equalsIgnoreCase(filterToRemove)) {
                filterList.remove(checkIndex);

                break;
            }

            checkIndex++;
        }
    }

    /**
     * Creates the adapter and attaches it to the field on the first call, and only notifies it on
     * later calls. It then re-filters by the current text, so new suggestions match what is typed.
     */
    private void setAutoCompleteAdapter() {
        if (autoCompleteAdapter == null) {
            autoCompleteAdapter = new SearchAdapter(mContext,
                    R.layout.search_auto_complete_layout,
                    autoCompleteList, etSearchText);

            etSearchText.setAdapter(autoCompleteAdapter);
        } else {
            autoCompleteAdapter.notifyDataSetChanged();
        }

        if (etSearchText.getText() != null
                && ReportUtils.isNotBlank(etSearchText.getText()
                .toString())) {
            autoCompleteAdapter.getFilter().filter(
                    etSearchText.getText(),
                    new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int count) {
                            // When no suggestion matches the text, the dropdown is closed instead
                            // of left showing stale entries.
                            if (count == 0) {
                                etSearchText.dismissDropDown();
                            }
                        }
                    });
        }
    }

    /**
     * With no saved set, this adds "1" to "5" without clearing first and saves the result. On
     * first run the list is empty here, so it ends as exactly those five. A saved set replaces the
     * list's contents.
     */
    private void setPriorityListForAll(Set<String> defaults) {
        if (priorityList == null) {
            priorityList = new ArrayList<>();
        }

        if (defaults == null) {
            priorityList.add("1");
            priorityList.add("2");
            priorityList.add("3");
            priorityList.add("4");
            priorityList.add("5");

            PreferenceStore.putStringSet("filter_list",
                    new HashSet<>(priorityList));
        } else {
            priorityList.clear();
            priorityList.addAll(defaults);
        }
    }

    /**
     * Checks or unchecks each box according to whether the list contains its code. The same codes
     * map to different boxes depending on isPriorities. A null list leaves all boxes as they are.
     */
    private void setStatusList(ArrayList<String> filters, boolean isPriorities) {
        if (filters != null) {
            if (isPriorities) {
                if (filters.contains("1")) {
                    cbStopNow.setChecked(true);
                } else {
                    cbStopNow.setChecked(false);
                }

                if (filters.contains("2")) {
                    cbServiceNow.setChecked(true);
                } else {
                    cbServiceNow.setChecked(false);
                }

                if (filters.contains("3")) {
                    cbServiceSoon.setChecked(true);
                } else {
                    cbServiceSoon.setChecked(false);
                }

                if (filters.contains("4")) {
                    cbInformation.setChecked(true);
                } else {
                    cbInformation.setChecked(false);
                }

                if (filters.contains("5")) {
                    cbOK.setChecked(true);
                } else {
                    cbOK.setChecked(false);
                }
            } else {
                if (filters.contains("1")) {
                    cbActive.setChecked(true);
                } else {
                    cbActive.setChecked(false);
                }

                // Inactive uses code "0", so code "1" refers to active here but to the stop
                // priority in the priority list.
                if (filters.contains("0")) {
                    cbInactive.setChecked(true);
                } else {
                    cbInactive.setChecked(false);
                }
            }
        }
    }

    /**
     * Same pattern as setPriorityListForAll for the activity list: the defaults "1" and "0" are
     * added and saved when nothing is stored, and a saved set replaces the contents.
     */
    private void setStatusListForAll(Set<String> defaults) {
        if (statusList == null) {
            statusList = new ArrayList<>();
        }

        if (defaults == null) {
            statusList.add("1");
            statusList.add("0");

            PreferenceStore.putStringSet("activity_filter_list",
                    new HashSet<>(statusList));
        } else {
            statusList.clear();
            statusList.addAll(defaults);
        }
    }

    /**
     * Toggles one filter's checkbox and updates its list. Positions 1–2 are activity filters
     * (codes "1" and "0"); positions 3–7 are priorities "1" to "5". Checking adds the code if it
     * is absent, and unchecking removes it.
     */
    private void setStatusListForOneClick(int position) {
        // Returning early keeps at least one activity filter selected.
        if (checkIfLast(position)) {
            return;
        }

        String strTobeRemoved = null;
        // The activity cases remove from statusList and return directly. The priority cases only
        // record the code to remove and break to the shared removal at the end.
        switch (position) {
            case 1:
                boolean isChecked = cbActive.isChecked();
                cbActive.setChecked(!isChecked);
                if (cbActive.isChecked()) {
                    if (!statusList.contains("1")) {
                        statusList.add("1");
                    }
                    return;
                } else {
                    strTobeRemoved = "1";

                    removeFromSearchFilter(strTobeRemoved, statusList);
                    return;
                }
            case 2:
                boolean inactiveStatus = cbInactive.isChecked();
                cbInactive.setChecked(!inactiveStatus);
                if (cbInactive.isChecked()) {
                    if (!statusList.contains("0")) {
                        statusList.add("0");
                    }
                    return;
                } else {
                    strTobeRemoved = "0";

                    removeFromSearchFilter(strTobeRemoved, statusList);
                    return;
                }

            case 3:
                boolean stopStatus = cbStopNow.isChecked();
                cbStopNow.setChecked(!stopStatus);
                if (cbStopNow.isChecked()) {
                    if (!priorityList.contains("1")) {
                        priorityList.add("1");
                    }
                    return;
                } else {
                    // Example: priorityList is ["1","2","3"] with Stop checked. The click unchecks
                    // the box, records "1", and the final removal leaves ["2","3"].
                    strTobeRemoved = "1";
                }
                break;
            case 4:
                boolean serviceNowStatus = cbServiceNow.isChecked();
                cbServiceNow.setChecked(!serviceNowStatus);
                if (cbServiceNow.isChecked()) {
                    if (!priorityList.contains("2")) {
                        priorityList.add("2");
                    }
                    return;
                } else {
                    strTobeRemoved = "2";
                }
                break;
            case 5:
                boolean serviceSoonStatus = cbServiceSoon.isChecked();
                cbServiceSoon.setChecked(!serviceSoonStatus);
                if (cbServiceSoon.isChecked()) {
                    if (!priorityList.contains("3")) {
                        priorityList.add("3");
                    }
                    return;
                } else {
                    strTobeRemoved = "3";
                }

                break;
            case 6:
                boolean informationStatus = cbInformation.isChecked();
                cbInformation.setChecked(!informationStatus);
                if (cbInformation.isChecked()) {
                    if (!priorityList.contains("4")) {
                        priorityList.add("4");
                    }
                    return;
                } else {
                    strTobeRemoved = "4";
                }
                break;

            case 7:
                boolean okStatus = cbOK.isChecked();
                cbOK.setChecked(!okStatus);

                if (cbOK.isChecked()) {
                    if (!priorityList.contains("5")) {
                        priorityList.add("5");
                    }
                    return;
                } else {
                    strTobeRemoved = "5";
                }
                break;
        }
        // Reached only by priority cases 3–7 when they uncheck a box. A position outside 1–7 would
        // reach here with a null code, which matches nothing.
        removeFromSearchFilter(strTobeRemoved, priorityList);
    }

    /**
     * Enabled shows the label in white; disabled shows it in gray and turns the button off.
     */
    private void toggleSubmitButtonStatus(boolean enabledButton) {
        if (enabledButton) {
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

    /**
     * Maps each filter row to its position for setStatusListForOneClick and runs a typed search
     * from the button. Every click, filter or button, then saves both lists to preferences.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.inactive_filter:
                setStatusListForOneClick(2);
                break;
            case R.id.active_filter:
                setStatusListForOneClick(1);
                break;
            case R.id.rlOKFilter:
                setStatusListForOneClick(7);
                break;
            case R.id.rlInformationFilter:
                setStatusListForOneClick(6);
                break;
            case R.id.rlServiceSoonFilter:
                setStatusListForOneClick(5);
                break;
            case R.id.rlServiceNowFilter:
                setStatusListForOneClick(4);
                break;
            case R.id.rlStopFilter:
                setStatusListForOneClick(3);
                break;
            // Unlike the keyboard action, the button does not hide the keyboard or send an
            // analytics event; the keyboard is hidden later in callSearchResultFragment.
            case R.id.rlSearchButton:
                isFromAutosuggest = false;
                if (etSearchText != null
                        && ReportUtils.isNotBlank(etSearchText
                        .getText().toString())) {
                    etSearchText.dismissDropDown();

                    invokeSearch(false,
                            etSearchText.getText().toString(),
                            searchCallBackListener, false);
                }
                break;
        }

        // Sets are saved, so list order and any duplicates are lost and reloaded order is not
        // fixed.
        PreferenceStore.putStringSet("filter_list", new HashSet<>(
                priorityList));
        PreferenceStore.putStringSet("activity_filter_list",
                new HashSet<>(statusList));
    }

    /**
     * Inflates and initialises the view only once per fragment instance. Later calls return the
     * cached view, keeping the typed text and checkbox states.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.search_layout,
                    container, false);

            fragmentView = getCompleteView(fragmentView, true);

            initializeViewElements(fragmentView);
        }

        return fragmentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Hides the search error banner when leaving the screen, so it does not stay on the next
        // screen.
        if (isSearchErrorDisplayed) {
            showOrHideTopError(mContext, false, "", "", "", "");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        ReportUtils.hideKeyboard(mContext, etSearchText);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The menu is refreshed only when hosted by NavigationActivity.
        if (mContext instanceof NavigationActivity) {
            ((NavigationActivity) mContext).populateMenuItems(
                    getResources(), true, true, true, true, true, true);
        }

        showHomeAsUpIcon(mContext, true);

        // The field can be null here only if the view was never built. When it exists it takes
        // focus so the user can type straight away.
        if (etSearchText != null) {
            etSearchText.requestFocus();
        }

        // Resets the search box background to the selected blue each time the screen resumes.
        rlSearch.setBackground(ContextCompat.getDrawable(mContext, R.color.blue_selected_start));
    }
}
