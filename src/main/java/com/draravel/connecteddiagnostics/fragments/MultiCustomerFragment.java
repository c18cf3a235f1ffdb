/*
 * Loads the user's customers through an asynchronous "getMultiCustomer" request and shows them in
 * a pull-to-refresh list with a search filter. It then records the chosen customer and switches to
 * the equipment status screen. onCreateView reads any stored choice and calls fetchData. The
 * callback hands each response to populateCustomerList, which either moves straight on (a single
 * customer, or a stored choice found in the list) or fills the list through setData. Row taps and
 * the two option buttons store the customer's name and encrypted key under keys that start with
 * the stored "unameupdated" value, then call launchMainActivity. The adapter's callbacks, the
 * buttons and the network callback share state through index, backUpList, setAsDefault and
 * isRefreshing.
 */
package com.draravel.connecteddiagnostics.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.adapter.CustomerListAdapter;
import com.draravel.connecteddiagnostics.analytics.AnalyticsScreenProvider;
import com.draravel.connecteddiagnostics.analytics.CheckBoxStatusListener;
import com.draravel.connecteddiagnostics.analytics.ErrorMessageListener;
import com.draravel.connecteddiagnostics.controllers.MultiCustomerController;
import com.draravel.connecteddiagnostics.core.BaseActivity;
import com.draravel.connecteddiagnostics.core.BaseFragment;
import com.draravel.connecteddiagnostics.crypto.EncryptionHelper;
import com.draravel.connecteddiagnostics.custom.MPullToRefreshListView;
import com.draravel.connecteddiagnostics.model.Customer;
import com.draravel.connecteddiagnostics.model.CustomerList;
import com.draravel.connecteddiagnostics.network.api.ServiceRequest;
import com.draravel.connecteddiagnostics.network.api.ServiceExecutor;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.network.api.ServiceCallback;
import com.draravel.connecteddiagnostics.session.SessionUtils;
import com.draravel.connecteddiagnostics.ui.NavigationActivity;
import com.draravel.connecteddiagnostics.util.Analytics;
import com.draravel.connecteddiagnostics.util.DateUtils;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.draravel.connecteddiagnostics.util.ReportUtils;

import java.util.ArrayList;

/**
 * Acts as the click handler for its own buttons and as the checkbox and error listener that
 * setData registers on each adapter it attaches.
 */
public class MultiCustomerFragment extends BaseFragment implements View.OnClickListener, CheckBoxStatusListener, ErrorMessageListener, AnalyticsScreenProvider {

    public MPullToRefreshListView mPullToRefreshListView;
    private CustomerListAdapter multiCustomerAdapter;
    private View dividerView;
    /**
     * Key of the only customer when a loaded list has exactly one entry; only populateCustomerList
     * assigns it, and it is never cleared, so it keeps its value through later loads.
     */
    private String singleCustSk;
    /**
     * Customer matched by the last successful isValidCustSK call; populateCustomerList reads it
     * right after that call returns true.
     */
    private Customer singleSkCustomerBean;
    /**
     * Copy taken each time a non-null list arrives; the option buttons read the customer at index
     * from this copy.
     */
    private ArrayList<Customer> backUpList;
    private ImageView closeButton;
    /**
     * Receives the result of fetchData; both onSuccess and onFailure end by clearing isRefreshing.
     */
    private ServiceCallback mCallBackListener = new ServiceCallback() {
        @Override
        public void onStart() {
            initialTime = DateUtils.getCurrentMillis();
            showOrHideTopError(mContext, false, "", "", "", "");
            // The progress view appears only for a first-page load that did not come from a swipe
            // or a search close, since those set isRefreshing beforehand.
            if (!isRefreshing && pageNumber == 1)
                showProgress();
        }

        @Override
        public void onSuccess(ServiceResponse response) {
            // Footer, swipe spinner and the no-customers header from an earlier failure are
            // cleared before the new data is shown.
            if (mPullToRefreshListView != null)
                mPullToRefreshListView.hideFooter();
            if (swipeRefreshLayout != null)
                swipeRefreshLayout.setRefreshing(false);
            if (mPullToRefreshListView != null)
                mPullToRefreshListView.removeStatusHeader(mContext.getString(R.string.no_customers_error_header), EquipmentStatus.NO_CUSTOMERS);

            if (response != null) {
                CustomerList customers = (CustomerList) response.getData();
                // For a cached response, the time from onStart to now is reported as
                // "Database_Performance".
                if (response.isCached() == true) {
                    databaseTime = DateUtils.getCurrentMillis();
                    sentPerformanceForAnalytics(getAnalyticsScreenName(), initialTime, databaseTime,
                            "Database_Performance", "");
                }
                // The request tag is read as the total page count. Example: tag 3 with a non-empty
                // list sets pageNumber to 4, and tag 3 with an empty list leaves it unchanged. A
                // tag that is not an Integer throws ClassCastException, so pageNumber goes up by
                // one and totalPages stays -1.
                if (response.getRequestTag() != null) {
                    int totalPages = -1;
                    try {
                        totalPages = (Integer) response.getRequestTag();
                        if (customers != null && !ReportUtils.isNullOrEmpty(customers.getCustomerList()))
                            pageNumber = totalPages + 1;
                    } catch (Exception ex) {
                        pageNumber++;
                        ReportUtils.logMessage(ex.getMessage());
                    }
                    // Progress is hidden before populating, because populateCustomerList may leave
                    // this screen at once.
                    hideProgress();
                    populateCustomerList(customers, totalPages);
                } else {
                    hideProgress();
                    populateCustomerList(customers, -1);
                }
            } else {
                hideProgress();
                populateCustomerList(null, -1);
            }
            isRefreshing = false;
        }

        @Override
        public void onFailure(ServiceResponse response) {
            rlHeader.setVisibility(View.VISIBLE);
            if (swipeRefreshLayout != null)
                swipeRefreshLayout.setRefreshing(false);
            if (mPullToRefreshListView != null)
                mPullToRefreshListView.hideFooter();

            hideProgress();
            ReportUtils.showNetworkError(mContext, response);
            // The no-customers header and hidden options appear only when nothing has been shown
            // yet, so a list that is already loaded stays visible after a failed refresh.
            if ((multiCustomerAdapter == null) || multiCustomerAdapter.isEmpty()) {
                mPullToRefreshListView.replaceStatusHeader(mContext.getString(R.string.no_customers_error_header), EquipmentStatus.NO_CUSTOMERS);
                llOptions.setVisibility(View.GONE);
            }
            isRefreshing = false;
        }
    };
    private ImageView buttonSearch;
    private Button btnOnlyOnce;
    private Button btnSetAsDefault;
    private LinearLayout llOptions;
    private RelativeLayout rlSearchBar;
    private RelativeLayout rlHeader;
    private ArrayList<Customer> customerList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EditText etSearch;
    private View noConnectionView;
    private View fragmentView;
    /**
     * Position last reported as checked by the adapter; -1 until the first check. An uncheck hides
     * the options but keeps the old value.
     */
    private int index = -1;
    /**
     * True from a swipe or a search close until the next response arrives; onStart reads it to
     * decide on the progress view.
     */
    private boolean isRefreshing = false;
    /**
     * Page to request next; 1 means nothing has been loaded yet, which is the only case where
     * onStart shows progress.
     */
    private int pageNumber = 1;
    /**
     * Decrypted key of the stored default customer, replaced by the set-only-once key in
     * onCreateView when both are stored.
     */
    private String setAsDefault;
    /**
     * Read from the "intent_is_from_menu" argument; when true, populateCustomerList never skips
     * the screen and the first fetch always passes refresh true.
     */
    private boolean isFromMenu = false;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A row tap is a one-time choice: only the set-only-once key is written and
            // setAsDefault is left alone. A row whose customer or key is null only sends the
            // analytics event.
            Customer selectedCustomer = (Customer) parent.getItemAtPosition(position);
            String category = "Multi_Customer_Screen";
            String lbl = "Direct_Selection";
            int value = 1;
            String action = "Direct_Selection";
            Analytics.sendEvent(action, category, value, lbl);
            if (selectedCustomer != null && selectedCustomer.getCustomerSk() != null) {
                PreferenceStore.putString("customerNameupdatted", selectedCustomer.getCustomerName());
                PreferenceStore.putString(PreferenceStore.getStringOrEmpty("unameupdated") + "setOnlyOnce", EncryptionHelper.encryptForStorage(selectedCustomer.getCustomerSk()));
                ReportUtils.hideKeyboard(mContext, etSearch);
                launchMainActivity();
            }
        }
    };
    /**
     * Decrypted set-only-once key; assigned only in onCreateView.
     */
    private String setOnlyOnce;

    /**
     * Does nothing when SessionUtils gives no key list. Otherwise the refresh flag and the list go
     * to MultiCustomerController, and the answer comes back through mCallBackListener.
     */
    private void fetchData(Boolean refresh) {
        if (SessionUtils.getCustomerSkList() != null) {
            ServiceRequest mRequest = new ServiceRequest(mContext, "getMultiCustomer", new Object[]{refresh, SessionUtils.getCustomerSkList()}, mCallBackListener, 1);
            ServiceExecutor.executeAsync(mRequest, MultiCustomerController.class);
        }
    }

    private void hideSearchBar() {
        // Clearing the text fires the text watcher, which already resets the adapter, and the
        // explicit reset below covers the case where the watcher saw no adapter.
        etSearch.setText("");
        rlSearchBar.setVisibility(View.GONE);
        buttonSearch.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.VISIBLE);

        if (multiCustomerAdapter != null) {
            multiCustomerAdapter.resetCustomers();
        }
        ReportUtils.hideKeyboard(mContext, etSearch);
    }

    private void initializeViewElements(View view) {
        rlHeader = (RelativeLayout) view.findViewById(R.id.rlheaderView);
        dividerView = view.findViewById(R.id.divider);
        llOptions = (LinearLayout) view.findViewById(R.id.llOptions);
        rlSearchBar = (RelativeLayout) view.findViewById(R.id.rlSearchBar);
        buttonSearch = (ImageView) view.findViewById(R.id.btnSearch);
        btnOnlyOnce = (Button) view.findViewById(R.id.btnOnlyOnce);
        btnOnlyOnce.setOnClickListener(this);
        btnSetAsDefault = (Button) view.findViewById(R.id.btnSetAsDefault);

        closeButton = (ImageView) view.findViewById(R.id.closeSearch);
        btnSetAsDefault.setOnClickListener(this);
        buttonSearch.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        mPullToRefreshListView = (MPullToRefreshListView) view.findViewById(R.id.lvPullToRefresh);
        etSearch = (EditText) view.findViewById(R.id.searchBar);
        // The footer is hidden before any page loads; both network callbacks hide it again when a
        // response ends.
        mPullToRefreshListView.hideFooter();

        if (mPullToRefreshListView != null)
            mPullToRefreshListView.setOnItemClickListener(itemClickListener);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        noConnectionView = view.findViewById(R.id.inNoConnection);
        // The background sync starts at once, while the fetch waits 5000 ms. isRefreshing is read
        // only when the delay ends, so the fetch passes refresh false if no response has cleared
        // the flag in the meantime. In demo mode the spinner is stopped right away.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                hideSearchBar();
                ReportUtils.startBackgroundSync(mContext);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchData(!isRefreshing);
                    }
                }, 5000);
                if (ReportUtils.isDemoMode()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-blank text filters the adapter; empty or whitespace-only text brings back
                // the full list.
                if (multiCustomerAdapter != null && ReportUtils.isNotBlank(s.toString())) {
                    multiCustomerAdapter.getFilter().filter(s.toString(), null);
                } else {
                    if (multiCustomerAdapter != null) {
                        multiCustomerAdapter.resetCustomers();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Checks for Valid Customer SK and remembers the matching customer.
     */
    private boolean isValidCustSK(String customerSk, ArrayList<Customer> list) {
        // customerSk must not be null, since equals is called on it; callers pass it only after an
        // isNotBlank check. Null entries are skipped, the first match wins when keys repeat, and
        // on a miss singleSkCustomerBean keeps its earlier value.
        boolean custExists = false;
        if (list == null) {
            return false;
        }
        for (Customer customer : list) {
            if (customer != null) {
                if (customerSk.equals(customer.getCustomerSk())) {
                    custExists = true;
                    singleSkCustomerBean = customer;
                    break;
                }
            }
        }
        return custExists;
    }

    /**
     * Launches customer home screen
     */
    private void launchMainActivity() {

        // The comparison runs before the previous key is overwritten below; afterwards the two
        // values would always match. Example: switching from customer A to customer B clears the
        // counts, while choosing A again keeps them.
        if (!ReportUtils.getSetOnlyOnceValue().equalsIgnoreCase(ReportUtils.getPrevSelectedCustomerSk())) {
            ReportUtils.clearCounts();
        }
        String custSkValuePref = ReportUtils.getSetOnlyOnceValue();
        if (ReportUtils.isNotBlank(custSkValuePref))
            PreferenceStore.putString(PreferenceStore.getStringOrEmpty("unameupdated") + "prevSelectedCustSk", EncryptionHelper.encryptForStorage(custSkValuePref));
        // The back stack is popped so that this screen does not stay beneath the equipment status
        // screen.
        if (mContext instanceof BaseActivity) {
            mContext.popBackStack();
        }
        changeContentFragment(EquipmentStatusFragment.class, null, false);
    }

    @Override
    public String getAnalyticsScreenName() {
        return "Multi_Customer_Screen";
    }

    @Override
    public void onCheckBoxStatusChanged(boolean isChecked, int index) {
        // Options show while a row is checked; on uncheck only the options are hidden and index is
        // not reset.
        if (isChecked) {
            if (llOptions != null) {
                llOptions.setVisibility(View.VISIBLE);
            }
            this.index = index;
        } else {
            if (llOptions != null) {
                llOptions.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        String category;
        String action;
        String lbl;
        int value;
        switch (v.getId()) {
            // Closing the search turns swipe-to-refresh back on after opening the search turned it
            // off. isRefreshing is set here without a fetch, so the next onStart skips the
            // progress view.
            case R.id.closeSearch:
                etSearch.clearFocus();
                ReportUtils.hideKeyboard(mContext, etSearch);
                hideSearchBar();
                isRefreshing = true;
                swipeRefreshLayout.setEnabled(true);
                break;
            case R.id.btnOnlyOnce:

                // With nothing checked the event is not sent, but launchMainActivity still runs
                // with whatever set-only-once key is already stored.
                if (index != -1) {
                    if (backUpList != null) {
                        if (backUpList.get(index) != null) {
                            Customer customer = backUpList.get(index);

                            PreferenceStore.putString("customerNameupdatted", customer.getCustomerName());
                            PreferenceStore.putString(PreferenceStore.getStringOrEmpty("unameupdated") + "setOnlyOnce", EncryptionHelper.encryptForStorage(customer.getCustomerSk()));
                        }
                    }
                    category = "Multi_Customer_Screen";
                    action = "Only_Once_Selected";
                    lbl = "Only_Once_Selected";
                    value = 1;
                    Analytics.sendEvent(action, category, value, lbl);
                }

                launchMainActivity();
                break;
            case R.id.btnSetAsDefault:

                // The key is stored both as setAsDefault, which onCreateView picks up next time,
                // and as set-only-once, as every other selection path writes before
                // launchMainActivity.
                if (index != -1) {
                    if (backUpList != null) {
                        if (backUpList.get(index) != null) {
                            Customer customer = backUpList.get(index);
                            PreferenceStore.putString("customerNameupdatted", customer.getCustomerName());

                            PreferenceStore.putString(PreferenceStore.getStringOrEmpty("unameupdated") + "setAsDefault", EncryptionHelper.encryptForStorage(customer.getCustomerSk()));

                            PreferenceStore.putString(PreferenceStore.getStringOrEmpty("unameupdated") + "setOnlyOnce", EncryptionHelper.encryptForStorage(customer.getCustomerSk()));
                        }
                    }
                    category = "Multi_Customer_Screen";
                    action = "Default_Selected";
                    lbl = "Default_Selected";
                    value = 1;
                    Analytics.sendEvent(action, category, value, lbl);
                }
                launchMainActivity();
                break;
            case R.id.btnSearch:
                category = getAnalyticsScreenName();
                action = "UI_Action";
                value = 1;
                lbl = "Search";
                Analytics.sendEvent(action, category, value, lbl);
                // Swipe-to-refresh is turned off while the search bar is open, so a pull on the
                // filtered list does not start a reload.
                rlSearchBar.setVisibility(View.VISIBLE);
                ReportUtils.showKeyboard(mContext);
                etSearch.requestFocus();
                buttonSearch.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                dividerView.setVisibility(View.GONE);
                swipeRefreshLayout.setEnabled(false);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is inflated once and kept in fragmentView; when the fragment's view is created
        // again, the same view comes back without a new fetch.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.multi_customer_layout, container, false);
            fragmentView = getCompleteView(fragmentView, true);
            if (getArguments() != null) {
                isFromMenu = getArguments().getBoolean("intent_is_from_menu");
            }

            if (ReportUtils.isNotBlank(PreferenceStore.getStringOrEmpty(PreferenceStore.getStringOrEmpty("unameupdated") + "setAsDefault"))) {
                setAsDefault = EncryptionHelper.decryptForStorage(PreferenceStore.getStringOrEmpty(PreferenceStore.getStringOrEmpty("unameupdated") + "setAsDefault"));
            }
            // When both keys are stored, the set-only-once key replaces the default for this
            // screen's decisions.
            if (ReportUtils.isNotBlank(PreferenceStore.getStringOrEmpty(PreferenceStore.getStringOrEmpty("unameupdated") + "setOnlyOnce"))) {
                setOnlyOnce = EncryptionHelper.decryptForStorage(PreferenceStore.getStringOrEmpty(PreferenceStore.getStringOrEmpty("unameupdated") + "setOnlyOnce"));
                setAsDefault = setOnlyOnce;
            }

            if (isFromMenu)
                ReportUtils.startBackgroundSync(mContext);

            initializeViewElements(fragmentView);
            boolean isFetchData;
            // singleCustSk is still null on the first creation, so only setAsDefault counts here.
            // Example: no stored keys gives fetchData(true), a stored key not from the menu gives
            // fetchData(false), and opening from the menu always gives true.
            isFetchData = (!ReportUtils.isNotBlank(singleCustSk) && !ReportUtils.isNotBlank(setAsDefault) ? true : false);
            fetchData(isFetchData || isFromMenu);
        }

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        showHomeAsUpIcon(mContext, false);
        // The menu is rebuilt only when the host is a NavigationActivity.
        if (mContext instanceof NavigationActivity) {
            ((NavigationActivity) mContext).populateMenuItems(getResources(), false, false, false, false, false, true);
        }
    }

    @Override
    public void showOrHideErrorMessage(boolean error, ArrayList<Customer> showList) {
        // Called through the error listener that setData registers. Since an adapter already
        // exists here, setData only updates visibility and reattaches it, and the options are then
        // shown whatever setData decided.
        if (error) {
            mPullToRefreshListView.replaceStatusHeader(mContext.getString(R.string.no_results_found), EquipmentStatus.NO_RESULTS_FOUND);
            llOptions.setVisibility(View.GONE);
        } else {
            mPullToRefreshListView.removeStatusHeader(mContext.getString(R.string.no_results_found), EquipmentStatus.NO_RESULTS_FOUND);
            if (mPullToRefreshListView != null)
                setData(showList);
            llOptions.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets customer list into listview.
     */
    private void populateCustomerList(CustomerList customers, int pages) {

        // A null result keeps the previous customerList. backUpList is a separate copy whose
        // positions the option buttons index into; a new adapter is built for the new list, so
        // the positions it reports match.
        if (customers != null) {
            customerList = customers.getCustomerList();
            backUpList = new ArrayList<>(customers.getCustomerList());
            multiCustomerAdapter = null;
        }

        // A list with exactly one customer marks that customer for the automatic skip below.
        if (customerList != null && customerList.size() == 1) {
            singleCustSk = customerList.get(0).getCustomerSk();

        }

        // The screen is skipped unless it was opened from the menu, and setAsDefault wins over
        // singleCustSk. Example: one customer, no stored key and not from the menu means that
        // customer is stored and launched. A stored key that is not in the list falls through and
        // the list is shown.
        if ((ReportUtils.isNotBlank(singleCustSk) || ReportUtils.isNotBlank(setAsDefault)) && !isFromMenu) {
            String customerSk = ReportUtils.isNotBlank(setAsDefault) ? setAsDefault : singleCustSk;
            if (isValidCustSK(customerSk, customerList)) {
                PreferenceStore.putString("customerNameupdatted", singleSkCustomerBean.getCustomerName());
                PreferenceStore.putString(PreferenceStore.getStringOrEmpty("unameupdated") + "setOnlyOnce", EncryptionHelper.encryptForStorage(singleSkCustomerBean.getCustomerSk()));
                launchMainActivity();
                return;
            }
            // The adapter is attached before the empty check, so an empty list still gets an
            // adapter and then the no-customers header.
            setData(customerList);
            // Handling no customer list
            if (customerList == null || (customerList != null && customerList.size() == 0)) {
                mPullToRefreshListView.replaceStatusHeader(mContext.getString(R.string.no_customers_error_header), EquipmentStatus.NO_CUSTOMERS);
                llOptions.setVisibility(View.GONE);

            }
        } else {
            setData(customerList);
        }
    }

    /**
     * Shows the given customers in the list view.
     */
    private void setData(ArrayList<Customer> showList) {
        // When showList is null, the divider and options keep their current visibility. Otherwise
        // the options follow the stored set-only-once key, not the checkbox state.
        rlHeader.setVisibility(View.VISIBLE);
        if (showList != null) {
            dividerView.setVisibility(View.VISIBLE);
            if (ReportUtils.isNotBlank(PreferenceStore.getStringOrEmpty(PreferenceStore.getStringOrEmpty("unameupdated") + "setOnlyOnce"))) {
                llOptions.setVisibility(View.VISIBLE);
            } else {
                llOptions.setVisibility(View.GONE);
            }
        }
        // The adapter is built when there is none; a filtered list is shown by the existing one.
        if (multiCustomerAdapter == null) {
            multiCustomerAdapter = new CustomerListAdapter(mContext, showList);
        }
        if (mPullToRefreshListView != null) {
            mPullToRefreshListView.setAdapter(multiCustomerAdapter);
        }
        // Both listeners are registered again on every call, including calls that reuse the
        // existing adapter.
        multiCustomerAdapter.notifyDataSetChanged();
        multiCustomerAdapter.setErrorListener(this);
        if (multiCustomerAdapter != null) {
            multiCustomerAdapter.setSelectionListener(this);
        }
    }

}
