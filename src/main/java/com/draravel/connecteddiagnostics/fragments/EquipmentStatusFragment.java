/*
 * Shows six equipment status tabs in a ViewPager with a sliding tab strip: stop now, service now,
 * service soon, information, ok and inactive. Each tab title carries a count. The counts come from
 * two asynchronous "getCounts" requests and are stored in PreferenceStore, and setorUpdateTabs
 * rebuilds mTabs and the header total from them. The selected tab is stored under
 * "view_pager_selection", and that value drives the header text, the analytics screen name and
 * which child fragment is asked to fetch. A sort popup writes "sortBy"/"sortByType", and the
 * current tab refetches only when that pair has changed. Demo mode uses fixed counts and hides
 * search and sort.
 */
package com.draravel.connecteddiagnostics.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v13.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.analytics.TabStatusListener;
import com.draravel.connecteddiagnostics.network.api.ServiceCallback;
import com.draravel.connecteddiagnostics.network.api.ServiceExecutor;
import com.draravel.connecteddiagnostics.network.api.ServiceRequest;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.controllers.EquipmentStatusController;
import com.draravel.connecteddiagnostics.core.BaseFragment;
import com.draravel.connecteddiagnostics.custom.SlidingTabLayout;
import com.draravel.connecteddiagnostics.model.CountryCount;
import com.draravel.connecteddiagnostics.model.CountryCounts;
import com.draravel.connecteddiagnostics.model.Equipment;
import com.draravel.connecteddiagnostics.ui.NavigationActivity;
import com.draravel.connecteddiagnostics.util.Analytics;
import com.draravel.connecteddiagnostics.util.DeviceUtils;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.draravel.connecteddiagnostics.util.ReportUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays two listener roles. As View.OnClickListener it is registered only on tvStatus, where it
 * toggles the status definition. As TabStatusListener it is passed to every child page in getItem,
 * so those pages can call updateTabs, updateInactiveTabs and closeStatusDefinition back on this
 * fragment.
 */
public class EquipmentStatusFragment extends BaseFragment implements View.OnClickListener, TabStatusListener {

    private StatusPagerAdapter statusPagerAdapter;
    /**
     * Holds one TabItem per page, in the same order as the positions in getItem. The adapter's
     * getCount, the tab colorizer and getPageTitle all read this list by position, so it has to be
     * filled before the adapter is attached. It is cleared and refilled in place rather than
     * replaced.
     */
    private List<TabItem> mTabs = new ArrayList<>();
    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    /**
     * These child page references are assigned only inside StatusPagerAdapter.getItem. Each stays
     * null until the adapter creates its page, which is why fetchData and onResume check each one
     * for null first.
     */
    private EquipmentInventoryInactiveFragment equipmentInventoryInactiveFragment;
    private StopNowFragment stopNowFragment;
    private ServiceNowFragment serviceNowFragment;
    private ServiceSoonFragment serviceSoonFragment;
    private InformationFragment informationFragment;
    private OkFragment okFragment;
    /**
     * The popup and its views are rebuilt on every showPopUpView call. The fields keep only the
     * widgets of the most recently opened popup.
     */
    PopupWindow popupWindow;
    CheckBox cb_newest_status, cb_oldest_status, cb_equipment_id_a_z, cb_equipment_id_z_a, cb_vin_a_z, cb_vin_z_a;
    RelativeLayout ll_newest_status, ll_oldest_status, ll_equipment_id_a_z, ll_equipment_id_z_a, ll_vin_a_z, ll_vin_z_a;
    View sortContentLayout;
    Button btnCancel;
    View sortView;
    private TextView tvStatus, tvStatusDefinition, tvEquipmentCount;
    private TextView tvSortLabel, tvSortLabel1;
    private TextView customerName;
    private LinearLayout llHeader;
    private RelativeLayout llSortLabel;
    private ImageView ivSearch;
    /**
     * Starts true to match the definition text being hidden. onClick reads it to choose between
     * show and hide, and the show and hide methods are the only writers.
     */
    private boolean statusDefinitionClosed = true;
    private View dividerView;
    /**
     * Caches the inflated layout so that onCreateView inflates only once. When the same view comes
     * back, mViewPager is already set, and onViewCreated refreshes the tabs instead of
     * initialising again.
     */
    private View view;

    /**
     * Immutable description of one tab. On tablets the title holds the label text plus the count;
     * on phones it holds just the count.
     */
    static class TabItem {

        private final CharSequence title;
        private final int startColor;
        private final int endColor;
        private final int iconRes;

        TabItem(CharSequence title, @ColorInt int startColor, @ColorInt int endColor,
                int iconRes) {
            this.title = title;
            this.startColor = startColor;
            this.endColor = endColor;
            this.iconRes = iconRes;
        }

        CharSequence getTitle() {
            return title;
        }

        /**
         * Used by the tab colorizer as the indicator color. All six tabs are built with the same
         * start color.
         */
        int getStartColor() {
            return startColor;
        }

        /**
         * The icon resource id is not drawn here. getPageTitle appends it to the title string for
         * the tab strip.
         */
        int getIconRes() {
            return iconRes;
        }
    }

    /**
     * Marks multi-engine equipment by reusing the selected flag, and changes the list's elements
     * in place. For example, two engines set the flag true, one engine sets it false, and a null
     * or empty engine list leaves the flag as it was. A null or empty input list is returned
     * untouched.
     */
    public static ArrayList<Equipment> setMultiComponentStatus(ArrayList<Equipment> equipments) {
        // If data available to process.
        if (ReportUtils.isNullOrEmpty(equipments)) return equipments;

        // Set equipment as multi component if it holds more than one engine.
        for (Equipment equipment : equipments) {
            // A single engine clears the flag. A missing or empty engine list keeps it: the cache
            // stores no engines of multi-engine equipment, only the flag.
            if (!ReportUtils.isNullOrEmpty(equipment.getEngineList()) && equipment.getEngineList().size() > 1) {
                equipment.setSelected(true);
            } else if (!ReportUtils.isNullOrEmpty(equipment.getEngineList())) {
                equipment.setSelected(false);
            }
        }
        // Returns the same list that was passed in, not a copy.
        return equipments;
    }

    /**
     * Fills the tabs from demo or stored counts before the pager is touched, because the adapter
     * created in initialiseView sizes itself from mTabs.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        String stopCount, serviceNowCount, serviceSoonCount, informationCount, okCount, inactiveCount;
        // The demo counts add up to 42, the total that setEquipmentCount shows in demo mode.
        if(ReportUtils.isDemoMode()) {
            stopCount = "7";
            serviceNowCount = "9";
            serviceSoonCount = "6";
            informationCount = "3";
            okCount = "8";
            inactiveCount = "9";
        } else {
            // A key that is missing comes back as an empty string, and setorUpdateTabs turns that
            // into "0".
            stopCount = PreferenceStore.getStringOrEmpty("stop_count");
            serviceNowCount = PreferenceStore.getStringOrEmpty("service_now_count");
            serviceSoonCount = PreferenceStore.getStringOrEmpty("service_soon_count");
            informationCount = PreferenceStore.getStringOrEmpty("information_count");
            okCount = PreferenceStore.getStringOrEmpty("ok_count");
            inactiveCount = PreferenceStore.getStringOrEmpty("inactiveCount");
        }
        // Has to run before initialiseView. Otherwise getCount would see an empty mTabs and the
        // colorizer would index into an empty list.
        setorUpdateTabs(stopCount,serviceNowCount,serviceSoonCount,informationCount,okCount,inactiveCount);
        // A null pager means this view has not been initialised yet. A view reused from the cache
        // only needs its tabs redistributed and relabelled.
        if(mViewPager == null) {
            initialiseView(view);
        } else {
            resetTabLayout();
        }
    }

    private void initialiseView(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // A limit of 6 with six pages keeps every created page alive, so the stored child
        // references stay usable as the user switches tabs.
        mViewPager.setOffscreenPageLimit(6);
        statusPagerAdapter = new StatusPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(statusPagerAdapter);
        // Restores the tab that was last selected, the same value that onPageSelected writes.
        mViewPager.setCurrentItem(PreferenceStore.getInt("view_pager_selection"));
        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        // Gives the tab strip the layout used for each tab and the ids of its text and icon views.
        // These are what the title and icon from getPageTitle end up in.
        mSlidingTabLayout.setTabViewIds(R.layout.equipment_tab_bar_layout, R.id.tvTabText, R.id.ivTabIcon);
        customerName = (TextView) view.findViewById(R.id.tvCustomerName);
        tvStatus = (TextView) view.findViewById(R.id.tvStatus);
        tvStatus.setOnClickListener(this);
        dividerView = view.findViewById(R.id.statusDivider);
        tvStatusDefinition = (TextView) view.findViewById(R.id.tvStatusDefinition);
        llHeader = (LinearLayout) view.findViewById(R.id.llHeader);

        if (ReportUtils.isDemoMode()) {
            customerName.setText(getString(R.string.demo_customer_name));
        } else {
            // A blank stored name hides the view instead of showing empty text.
            if (ReportUtils.isNotBlank(PreferenceStore.getStringOrEmpty("customerNameupdatted")))
                customerName.setText(PreferenceStore.getStringOrEmpty("customerNameupdatted"));
            else
                customerName.setVisibility(View.GONE);
        }

        // Sets the header and definition text to match the restored tab, since onPageSelected does
        // not fire for the initial position.
        getStatusDefinition(PreferenceStore.getInt("view_pager_selection"));
        distributeTabs();

        mSlidingTabLayout.setViewPager(mViewPager);
        // The tab strip forwards pager page changes to this listener. Only page selection does any
        // work.
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                mSlidingTabLayout.setViewPager(mViewPager);
                // Stores the position first, because the header text and the analytics name below
                // read it back from PreferenceStore.
                PreferenceStore.putInt("view_pager_selection", position);
                hideStatusDefinition();
                // Passes swipe as true, which tells the tab's fragment the fetch came from a page
                // change. A sort change passes false instead.
                fetchData(position, true);
                getStatusDefinition(PreferenceStore.getInt("view_pager_selection"));
                Analytics.sendScreen(getAnalyticName(PreferenceStore.getInt("view_pager_selection")));
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // Looks up the indicator color by position in mTabs. This relies on mTabs always
                // holding one entry per page.
                return mTabs.get(position).getStartColor();
            }
        });
        // Tablets and phones use different view ids for the search icon and open different search
        // fragments.
        ivSearch = (ImageView) view.findViewById(DeviceUtils.isTablet(mContext) ? R.id.ivSearchTab : R.id.ivSearch);
        if (ReportUtils.isDemoMode()) {
            ivSearch.setVisibility(View.GONE);
        } else {
            ivSearch.setVisibility(View.VISIBLE);
        }
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeContentFragment(DeviceUtils.isTablet(mContext) ? SearchFragmentTab.class : SearchFragment.class, null, true, 1);
            }
        });
        llSortLabel = (RelativeLayout) view.findViewById(R.id.llSortLabel);
        tvSortLabel = (TextView) view.findViewById(R.id.tvSortLabel);
        tvSortLabel1 = (TextView) view.findViewById(R.id.tvSortLabel1);
        // In demo mode both sort entry points stay hidden. Outside demo mode tvSortLabel1 is left
        // alone, because hideStatusDefinition and showStatusDefinition switch it against
        // llSortLabel.
        if (ReportUtils.isDemoMode()) {
            llSortLabel.setVisibility(View.GONE);
            tvSortLabel1.setVisibility(View.GONE);
        } else {
            llSortLabel.setVisibility(View.VISIBLE);
        }
        llSortLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopUpView();
            }
        });
        tvSortLabel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopUpView();
            }
        });
        tvEquipmentCount = (TextView) view.findViewById(R.id.tvEquipmentCount);
        // Has to come after both sort labels are found above, because it writes into both of them.
        setSortLabel();
    }

    /**
     * Changes the setting only in landscape: phones spread the tabs evenly and tablets do not. In
     * portrait the previous setting is left as it was.
     */
    private void distributeTabs() {
        if (DeviceUtils.isLandscape(mContext)) {
            mSlidingTabLayout.setDistributeEvenly((DeviceUtils.isSevenInchTablet(mContext) || DeviceUtils.isTablet(mContext)) ? false : true);
        }
    }

    /**
     * Undoes showStatusDefinition. It hides the text, restores the help icon, marks the definition
     * closed, swaps back to the main sort row and moves the divider back above the status header.
     */
    public void hideStatusDefinition() {
        tvStatusDefinition.animate().alphaBy(0);
        tvStatusDefinition.setVisibility(View.GONE);
        tvStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getDrawable(R.drawable.help), null);
        statusDefinitionClosed = true;
        // In demo mode both sort labels stay hidden, so they are not switched here.
        if (!ReportUtils.isDemoMode()) {
            llSortLabel.setVisibility(View.VISIBLE);
            tvSortLabel1.setVisibility(View.GONE);
        }

        // The BELOW rule is removed before ABOVE is added, because a RelativeLayout child holding
        // both would be placed against conflicting anchors.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dividerView.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.BELOW);
        layoutParams.addRule(RelativeLayout.ABOVE, tvStatus.getId());
        dividerView.setLayoutParams(layoutParams);
    }

    /**
     * Fetches data for the fragment of the selected tab.
     *
     * @param position
     * @param swipe
     */
    private void fetchData(int position, boolean swipe) {
        // Positions 0 to 5 match the page order in getItem. Any other position, or a page not
        // created yet, does nothing. Every case passes 1 as the second argument.
        switch (position) {
            case 0:
                if (stopNowFragment != null) {
                    stopNowFragment.fetchData(swipe, 1);
                }
                break;
            case 1:
                if (serviceNowFragment != null) {
                    serviceNowFragment.fetchData(swipe, 1);
                }
                break;
            case 2:
                if (serviceSoonFragment != null) {
                    serviceSoonFragment.fetchData(swipe, 1);
                }
                break;
            case 3:
                if (informationFragment != null) {
                    informationFragment.fetchData(swipe, 1);
                }
                break;
            case 4:
                if (okFragment != null) {
                    okFragment.fetchData(swipe, 1);
                }
                break;
            case 5:
                if (equipmentInventoryInactiveFragment != null) {
                    equipmentInventoryInactiveFragment.fetchData(swipe, 1);
                }
                break;
        }
    }

    /**
     * Maps a page position to the analytics screen name, in the same order as the tabs. Any other
     * position gives an empty string.
     */
    private String getAnalyticName(int position) {
        switch (position) {
            case 0:
                return "Equipment_Status_StopNow";
            case 1:
                return "Equipment_Status_ServiceNow";
            case 2:
                return "Equipment_Status_ServiceSoon";
            case 3:
                return "Equipment_Status_Information";
            case 4:
                return "Equipment_Status_OK";
            case 5:
                return "Equipment_Inventory_Inactive";

        }
        return "";
    }

    /**
     * Prepare Header Message to be shown with respect to selected tab
     *
     * @param tabNumber
     * @return always an empty string
     */
    private String getStatusDefinition(int tabNumber) {
        // Writes the header title and the definition text for the given tab directly into the
        // views. Only the position matters; the returned value carries nothing.
        switch (tabNumber) {
            case 0:
                tvStatus.setText(R.string.stop_now_header);
                tvStatusDefinition.setText(R.string.stop_now_definition);
                break;
            case 1:
                tvStatus.setText(R.string.service_now_header);
                tvStatusDefinition.setText(R.string.service_now_definition);
                break;
            case 2:
                tvStatus.setText(R.string.service_soon_header);
                tvStatusDefinition.setText(R.string.service_soon_definition);
                break;
            case 3:
                tvStatus.setText(R.string.information_header);
                tvStatusDefinition.setText(R.string.information_definition);
                break;
            case 4:
                tvStatus.setText(R.string.ok_header);
                tvStatusDefinition.setText(R.string.ok_definition);
                break;
            case 5:
                tvStatus.setText(R.string.inactive_header);
                // The inactive definition depends on the stored inactive period, which defaults to
                // the three-weeks string. When it equals the one-week string the singular template
                // is used; any other value uses the plural one.
                String inactiveTime = PreferenceStore.getString("inactive_time", mContext.getString(R.string.three_weeks));
                if (inactiveTime.equals(mContext.getString(R.string.one_week_en)))
                    tvStatusDefinition.setText(String.format(mContext.getString(R.string.inactive_definition_singular), ReportUtils.getInactiveTimeLabel(mContext, inactiveTime)));
                else
                    tvStatusDefinition.setText(String.format(mContext.getString(R.string.inactive_definition), ReportUtils.getInactiveTimeLabel(mContext, inactiveTime)));
                break;
        }
        return "";
    }

    /**
     * Adds the six stored counts and appends the "registered" text. For example, stored counts 7,
     * 9, 6, 3, 8 and 9 give "42" followed by that text. Because it reads PreferenceStore rather
     * than the tab titles, counts must be saved before this runs to show up.
     */
    private void setEquipmentCount() {
        String equipmentCount = String.valueOf(ReportUtils.parseIntSafe(PreferenceStore.getStringOrEmpty("stop_count")) +
                ReportUtils.parseIntSafe(PreferenceStore.getStringOrEmpty("service_now_count")) +
                ReportUtils.parseIntSafe(PreferenceStore.getStringOrEmpty("service_soon_count")) +
                ReportUtils.parseIntSafe(PreferenceStore.getStringOrEmpty("information_count")) +
                ReportUtils.parseIntSafe(PreferenceStore.getStringOrEmpty("ok_count")) +
                ReportUtils.parseIntSafe(PreferenceStore.getStringOrEmpty("inactiveCount")))
                + " " + mContext.getString(R.string.registered);

        if (ReportUtils.isDemoMode()) {
            // Demo mode replaces the computed text with a fixed total, which is the sum of the
            // demo tab counts.
            equipmentCount = "42 " + mContext.getString(R.string.registered);
        }
        // The first call comes from onViewCreated before initialiseView has found this view, so it
        // can still be null at that point.
        if (tvEquipmentCount != null) {
            tvEquipmentCount.setText(equipmentCount);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only when there is no cached view. A reused view keeps its pager and listeners.
        if (view == null) {
            view = inflater.inflate(R.layout.equipment_status_layout, container, false);
            view = getCompleteView(view);
        }
        showHomeAsUpIcon(mContext, false);

        if (!ReportUtils.isDemoMode()) {
            // Starts both count requests. They complete asynchronously in either order, and each
            // callback takes the other group's counts from PreferenceStore.
            fetchCountService(false);
            fetchCountService(true);
        }
        return view;
    }

    /**
     * Both requests use the same sort and status arguments. They differ only in the first filter
     * value, "0" for the inactive count and "1" for the active counts, and in which callback gets
     * the result.
     */
    private void fetchCountService(boolean isInactive) {
        ServiceRequest serviceRequest;
        if (isInactive)
            serviceRequest = new ServiceRequest(mContext, "getCounts", new Object[]{ReportUtils.buildFilterList("0"), "priority","" ,ReportUtils.getInactiveWeeks(mContext), ReportUtils.buildStatusFilterList("ALL")}, mCallBackListenerForInactiveCount);
        else
            serviceRequest = new ServiceRequest(mContext, "getCounts", new Object[]{ReportUtils.buildFilterList("1"), "priority","" ,ReportUtils.getInactiveWeeks(mContext), ReportUtils.buildStatusFilterList("ALL")}, mCallBackListener);
        ServiceExecutor.executeAsync(serviceRequest, EquipmentStatusController.class);
    }

    /**
     * Handles the inactive count request. Its per-status counts are used only to build the
     * inactive total; they are not stored as the active counts.
     */
    private ServiceCallback mCallBackListenerForInactiveCount = new ServiceCallback() {
        @Override
        public void onSuccess(ServiceResponse response) {
            if (response != null) {
                if (response.getData() != null) {
                    CountryCounts counts = (CountryCounts) response.getData();
                    ArrayList<CountryCount> list = counts.getCountList();
                    String stopCount = "0";
                    String serviceNowCount = "0";
                    String serviceSoonCount = "0";
                    String informationCount = "0";
                    String okCount = "0";
                    String inactiveCount = "0";
                    // Each count starts as "0", so a status label missing from the response adds
                    // nothing. Labels outside "0" to "5" are ignored.
                    String cameOrEcuOfflineCount = "0";

                    if (list != null && list.size() > 0) {
                        for (CountryCount countryCount : list) {
                            // Label "0" is checked on its own, outside the else-if chain, and is
                            // counted only toward the inactive total.
                            if (countryCount.getLabel().equalsIgnoreCase("0"))
                                cameOrEcuOfflineCount = countryCount.getCount();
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
                    inactiveCount = ReportUtils.sumIntegers(cameOrEcuOfflineCount,stopCount,serviceNowCount,serviceSoonCount,informationCount, okCount);
                    // Saved before the tabs are rebuilt, since the header total reads it back.
                    saveInactiveCountsToSharedPreference(inactiveCount);

                    // The active tab titles come from stored values, not from this response. Only
                    // the inactive title uses the new total.
                    setorUpdateTabs(PreferenceStore.getStringOrEmpty("stop_count"),
                            PreferenceStore.getStringOrEmpty("service_now_count"),
                            PreferenceStore.getStringOrEmpty("service_soon_count"),
                            PreferenceStore.getStringOrEmpty("information_count"),
                            PreferenceStore.getStringOrEmpty("ok_count"),
                            inactiveCount);
                }
            }
        }

        // Rebuilds the tabs from whatever counts were stored last. The error message is shown only
        // when the response carries a status message.
        @Override
        public void onFailure(ServiceResponse response) {
            setorUpdateTabs(PreferenceStore.getStringOrEmpty("stop_count"),
                    PreferenceStore.getStringOrEmpty("service_now_count"),
                    PreferenceStore.getStringOrEmpty("service_soon_count"),
                    PreferenceStore.getStringOrEmpty("information_count"),
                    PreferenceStore.getStringOrEmpty("ok_count"),
                    PreferenceStore.getStringOrEmpty("inactiveCount"));
            if (response.getStatus() != null && response.getStatus().getMessage() != null) {
                ReportUtils.showNetworkError(mContext, response);
            }
        }
    };

    /**
     * Handles the active count request for labels "1" to "5". It ignores label "0" and keeps the
     * stored inactive count for the last tab.
     */
    private ServiceCallback mCallBackListener = new ServiceCallback() {
        @Override
        public void onSuccess(ServiceResponse response) {
            if (response != null) {
                if (response.getData() != null) {
                    CountryCounts counts = (CountryCounts) response.getData();
                    ArrayList<CountryCount> list = counts.getCountList();
                    String stopCount = "0";
                    String serviceNowCount = "0";
                    String serviceSoonCount = "0";
                    String informationCount = "0";
                    String okCount = "0";
                    if (list != null && list.size() > 0) {
                        for (CountryCount countryCount : list) {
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
                    // Counts are stored before the tabs are rebuilt, since the header total reads
                    // them back. Later resets, restarts and error paths read them as well.
                    saveEquipmentCountsToSharedPreference(stopCount, serviceNowCount, serviceSoonCount, informationCount, okCount);
                    // The title strings change here, but the tab strip is not redrawn in this
                    // callback.
                    setorUpdateTabs(stopCount, serviceNowCount, serviceSoonCount, informationCount, okCount, PreferenceStore.getStringOrEmpty("inactiveCount"));
                }
            }
        }

        // Same fallback as the inactive callback: rebuild from stored counts, and show an error
        // only when there is a message.
        @Override
        public void onFailure(ServiceResponse response) {
            setorUpdateTabs(PreferenceStore.getStringOrEmpty("stop_count"),
                    PreferenceStore.getStringOrEmpty("service_now_count"),
                    PreferenceStore.getStringOrEmpty("service_soon_count"),
                    PreferenceStore.getStringOrEmpty("information_count"),
                    PreferenceStore.getStringOrEmpty("ok_count"),
                    PreferenceStore.getStringOrEmpty("inactiveCount"));
            if (response.getStatus() != null && response.getStatus().getMessage() != null) {
                ReportUtils.showNetworkError(mContext, response);
            }
        }
    };

    /**
     * The keys written here must match the keys read in onViewCreated, resetTabLayout,
     * setEquipmentCount and both failure handlers.
     */
    private void saveEquipmentCountsToSharedPreference(String stopNowCount, String serviceNowCount, String serviceSoonCount, String informationCount, String okCount) {
        PreferenceStore.putString("stop_count", stopNowCount);
        PreferenceStore.putString("service_now_count", serviceNowCount);
        PreferenceStore.putString("service_soon_count", serviceSoonCount);
        PreferenceStore.putString("ok_count", okCount);
        PreferenceStore.putString("information_count", informationCount);
    }

    private void saveInactiveCountsToSharedPreference(String inActiveCount) {
        PreferenceStore.putString("inactiveCount", inActiveCount);
    }

    /**
     * Builds a tablet tab title. For a count of "7" the result is the label's text followed by " -
     * 7".
     */
    private String modifyTitle(int labelRes, String count) {
        return mContext.getString(labelRes) + " - " + count;
    }

    @Override
    public void updateTabs(boolean changeViewPagerSelectionToPos) {
        if (ReportUtils.isDemoMode()) {
            setorUpdateTabs("7", "9", "6", "3", "8", "9");
        } else {
            if (changeViewPagerSelectionToPos) {
                fetchCountService(false);
            }
        }
        mSlidingTabLayout.setViewPager(mViewPager);
    }

    @Override
    public void updateInactiveTabs(boolean changeViewPagerSelectionToPos) {
        if (ReportUtils.isDemoMode()) {
            setorUpdateTabs("7", "9", "6", "3", "8", "9");
        } else {
            if (changeViewPagerSelectionToPos) {
                fetchCountService(true);
            }
        }
        mSlidingTabLayout.setViewPager(mViewPager);
    }

    @Override
    public void closeStatusDefinition() {
        hideStatusDefinition();
    }

    /**
     * Registered only on tvStatus, so any click here toggles the definition according to
     * statusDefinitionClosed.
     */
    @Override
    public void onClick(View v) {
        if (statusDefinitionClosed) {
            showStatusDefinition();
        } else {
            hideStatusDefinition();
        }
    }

    /**
     * Mirrors hideStatusDefinition. It shows the text with a close icon at the end side, marks it
     * open, and swaps the main sort row for tvSortLabel1. The divider then sits below that label.
     */
    public void showStatusDefinition() {
        tvStatusDefinition.animate().alphaBy(0.1f);
        tvStatusDefinition.setVisibility(View.VISIBLE);
        tvStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, mContext.getDrawable(R.drawable.ic_close), null);
        statusDefinitionClosed = false;
        if (!ReportUtils.isDemoMode()) {
            llSortLabel.setVisibility(View.GONE);
            tvSortLabel1.setVisibility(View.VISIBLE);
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dividerView.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.ABOVE);
        layoutParams.addRule(RelativeLayout.BELOW, tvSortLabel1.getId());
        dividerView.setLayoutParams(layoutParams);
    }

    /**
     * Redistributes and relabels the tabs for the new configuration without rebuilding the pager.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        resetTabLayout();
    }

    /**
     * Applies the landscape distribution, then rebuilds the titles from demo or stored counts. It
     * re-attaches the pager so the tab strip picks up the new titles.
     */
    private void resetTabLayout() {
        distributeTabs();
        String stopCount, serviceNowCount, serviceSoonCount, informationCount, okCount, inactiveCount;
        if(ReportUtils.isDemoMode()){
            stopCount = "7";
            serviceNowCount = "9";
            serviceSoonCount = "6";
            informationCount = "3";
            okCount = "8";
            inactiveCount = "9";
        } else {
            stopCount = PreferenceStore.getStringOrEmpty("stop_count");
            serviceNowCount = PreferenceStore.getStringOrEmpty("service_now_count");
            serviceSoonCount = PreferenceStore.getStringOrEmpty("service_soon_count");
            informationCount = PreferenceStore.getStringOrEmpty("information_count");
            okCount = PreferenceStore.getStringOrEmpty("ok_count");
            inactiveCount = PreferenceStore.getStringOrEmpty("inactiveCount");
        }
        setorUpdateTabs(stopCount,serviceNowCount,serviceSoonCount,informationCount,okCount,inactiveCount);
        mSlidingTabLayout.setViewPager(mViewPager);
    }

    /**
     * Closes the definition, refreshes the navigation menu when hosted by NavigationActivity, and
     * reports the stored tab to analytics. It then calls onResume directly on each child page that
     * has been created.
     */
    @Override
    public void onResume() {
        super.onResume();
        hideStatusDefinition();
        if(mContext instanceof NavigationActivity) {
            ((NavigationActivity) mContext).
                    populateMenuItems(getResources(), true, true, true, true, true, true);
        }
        Analytics.sendScreen(getAnalyticName(PreferenceStore.getInt("view_pager_selection")));
        if (stopNowFragment != null)
            stopNowFragment.onResume();
        if (serviceNowFragment != null)
            serviceNowFragment.onResume();
        if (serviceSoonFragment != null)
            serviceSoonFragment.onResume();
        if (okFragment != null)
            okFragment.onResume();
        if (informationFragment != null)
            informationFragment.onResume();
        if (equipmentInventoryInactiveFragment != null)
            equipmentInventoryInactiveFragment.onResume();
    }

    /**
     * Replaces null or empty counts with "0" and passes on whether the device is a tablet. For
     * example, ("", null, "3", "0", "8", "") becomes ("0", "0", "3", "0", "8", "0").
     */
    private void setorUpdateTabs(String stopNowEquipmentCount, String serviceNowEquipmentCount, String serviceSoonEquipmentCount, String informationEquipmentCount, String okEquipmentCount, String inactiveCount) {
        setorUpdateTabs(stopNowEquipmentCount == null || "".equals(stopNowEquipmentCount) ? "0" : stopNowEquipmentCount,
                serviceNowEquipmentCount == null || "".equals(serviceNowEquipmentCount) ? "0" : serviceNowEquipmentCount,
                serviceSoonEquipmentCount == null || "".equals(serviceSoonEquipmentCount) ? "0" : serviceSoonEquipmentCount,
                informationEquipmentCount == null || "".equals(informationEquipmentCount) ? "0" : informationEquipmentCount,
                okEquipmentCount == null || "".equals(okEquipmentCount) ? "0" : okEquipmentCount,
                inactiveCount == null || "".equals(inactiveCount) ? "0" : inactiveCount,
                DeviceUtils.isTablet(mContext));
    }

    /**
     * Tablets get titles of the form "label - count"; phones show only the count beside the icon.
     * The six items are added in page order with the same colors. Redrawing the tab strip is left
     * to callers such as updateTabs and resetTabLayout, which re-attach the pager.
     */
    private void setorUpdateTabs(String stopNowEquipmentCount,
                                 String serviceNowEquipmentCount, String serviceSoonCount,
                                 String informationCount, String okEquipmentCount, String inactiveCount, boolean showTabWithTitle) {
        if (showTabWithTitle) {
            stopNowEquipmentCount = modifyTitle(R.string.stop_now, stopNowEquipmentCount);
            serviceNowEquipmentCount = modifyTitle(R.string.service_now, serviceNowEquipmentCount);
            serviceSoonCount = modifyTitle(R.string.service_soon, serviceSoonCount);
            informationCount = modifyTitle(R.string.information, informationCount);
            okEquipmentCount = modifyTitle(R.string.ok, okEquipmentCount);
            inactiveCount = modifyTitle(R.string.inactive, inactiveCount);
        }

        mTabs.clear();
        mTabs.add(new TabItem(stopNowEquipmentCount, ContextCompat.getColor(mContext, R.color.blue_selected_start), ContextCompat.getColor(mContext, R.color.transparent), R.drawable.stop_now_tab));
        mTabs.add(new TabItem(serviceNowEquipmentCount, ContextCompat.getColor(mContext, R.color.blue_selected_start), ContextCompat.getColor(mContext, R.color.transparent), R.drawable.service_now_tab));
        mTabs.add(new TabItem(serviceSoonCount, ContextCompat.getColor(mContext, R.color.blue_selected_start), ContextCompat.getColor(mContext, R.color.transparent), R.drawable.service_soon_tab));
        mTabs.add(new TabItem(informationCount, ContextCompat.getColor(mContext, R.color.blue_selected_start), ContextCompat.getColor(mContext, R.color.transparent), R.drawable.info_tab));
        mTabs.add(new TabItem(okEquipmentCount, ContextCompat.getColor(mContext, R.color.blue_selected_start), ContextCompat.getColor(mContext, R.color.transparent), R.drawable.okay_tab));
        mTabs.add(new TabItem(inactiveCount, ContextCompat.getColor(mContext, R.color.blue_selected_start), ContextCompat.getColor(mContext, R.color.transparent), R.drawable.inactive_tab));
        // The header total is recomputed from PreferenceStore, not from the arguments passed here.
        setEquipmentCount();
    }

    /**
     * A FragmentPagerAdapter whose page count follows mTabs. It creates each child page when asked
     * and records it in the matching field.
     */
    class StatusPagerAdapter extends FragmentPagerAdapter{

        StatusPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    stopNowFragment = new StopNowFragment();
                    stopNowFragment.setListener(EquipmentStatusFragment.this);
                    return stopNowFragment;
                case 1:
                    serviceNowFragment = new ServiceNowFragment();
                    serviceNowFragment.setListener(EquipmentStatusFragment.this);
                    return serviceNowFragment;
                case 2:
                    serviceSoonFragment = new ServiceSoonFragment();
                    serviceSoonFragment.setListener(EquipmentStatusFragment.this);
                    return serviceSoonFragment;
                case 3:
                    informationFragment = new InformationFragment();
                    informationFragment.setListener(EquipmentStatusFragment.this);
                    return informationFragment;
                case 4:
                    okFragment = new OkFragment();
                    okFragment.setListener(EquipmentStatusFragment.this);
                    return okFragment;
                case 5:
                    equipmentInventoryInactiveFragment = new EquipmentInventoryInactiveFragment();
                    equipmentInventoryInactiveFragment.setListener(EquipmentStatusFragment.this);
                    return equipmentInventoryInactiveFragment;
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Packs the title and the icon resource id into one string separated by a comma. For
            // example, a phone tab with count 7 yields "7," followed by the icon id in decimal.
            return mTabs.get(position).getTitle() + "," + mTabs.get(position).getIconRes();
        }
    }

    /**
     * Builds a new sort popup on each call. It first records the current sort pair as the previous
     * one, so refreshBasedOnSort can tell whether a tapped option changed anything. Phones center
     * the popup over the toolbar.
     */
    private void showPopUpView() {
        popupWindow = new PopupWindow(mContext);
        popupWindow.setFocusable(true);
        sortView = mContext.getLayoutInflater().inflate(R.layout.sort_popup_layout, null, false);
        sortContentLayout = sortView.findViewById(R.id.sortContentLayout);
        btnCancel = (Button) sortView.findViewById(R.id.btn_cancel);
        // Keep a copy of the previous sort selection to compare it with the new one.
        PreferenceStore.putString("prevSortBy", PreferenceStore.getStringOrEmpty("sortBy"));
        PreferenceStore.putString("prevSortByType", PreferenceStore.getStringOrEmpty("sortByType"));
        // Binds the row views before the checkmarks are set, because setSortCheckBox uses the
        // checkbox fields assigned there.
        setSortParameterForEquipmentStatus();
        setSortCheckBox();
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(DeviceUtils.isTablet(mContext) ? ContextCompat.getDrawable(mContext, R.drawable.menu_shadow) : ContextCompat.getDrawable(mContext, android.R.drawable.dialog_frame));
        popupWindow.setContentView(sortView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        if(DeviceUtils.isTablet(mContext)) {
            // Tablets anchor the popup under the sort row.
            popupWindow.showAsDropDown(llSortLabel, 0, 0, Gravity.RIGHT);
        }else {
            popupWindow.showAtLocation(mContext.getToolbar(), Gravity.CENTER, 0, 0);
        }

        // Cancel only dismisses the popup. A sort pair already written by a tapped row stays in
        // place.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * When the sort has changed, it closes the popup and refetches the current tab with swipe
     * false. For example, with a previous pair of EQUIPMENTID/ASC, tapping VIN A-Z changes sortBy
     * and triggers the refetch, while tapping Equipment ID A-Z again does nothing and leaves the
     * popup open.
     */
    private void refreshBasedOnSort() {
        // Refresh only when the sort selection differs from the previous one.
        if (!PreferenceStore.getStringOrEmpty("sortBy").equalsIgnoreCase(PreferenceStore.getStringOrEmpty("prevSortBy")) ||
                !PreferenceStore.getStringOrEmpty("sortByType").equalsIgnoreCase(PreferenceStore.getStringOrEmpty("prevSortByType"))) {
            if (popupWindow != null)
                popupWindow.dismiss();
            fetchData(PreferenceStore.getInt("view_pager_selection"), false);
        }
    }

    /**
     * Finds the six option rows and their checkmarks in the popup just inflated. Each row's
     * listener writes a sortBy/sortByType pair, reports the choice to analytics, refreshes and
     * then updates the marks.
     */
    private void setSortParameterForEquipmentStatus() {
        ll_newest_status = (RelativeLayout) sortContentLayout.findViewById(R.id.ll_newest_status);
        ll_oldest_status = (RelativeLayout) sortContentLayout.findViewById(R.id.ll_oldest_status);
        ll_equipment_id_a_z = (RelativeLayout) sortContentLayout.findViewById(R.id.ll_equipment_id_a_z);
        ll_equipment_id_z_a = (RelativeLayout) sortContentLayout.findViewById(R.id.ll_equipment_id_z_a);
        ll_vin_a_z = (RelativeLayout) sortContentLayout.findViewById(R.id.ll_vin_a_z);
        ll_vin_z_a = (RelativeLayout) sortContentLayout.findViewById(R.id.ll_vin_z_a);

        cb_newest_status = (CheckBox) sortContentLayout.findViewById(R.id.cb_newest_status);
        cb_oldest_status = (CheckBox) sortContentLayout.findViewById(R.id.cb_oldest_status);
        cb_equipment_id_a_z = (CheckBox) sortContentLayout.findViewById(R.id.cb_equipment_id_a_z);
        cb_equipment_id_z_a = (CheckBox) sortContentLayout.findViewById(R.id.cb_equipment_id_z_a);
        cb_vin_a_z = (CheckBox) sortContentLayout.findViewById(R.id.cb_vin_a_z);
        cb_vin_z_a = (CheckBox) sortContentLayout.findViewById(R.id.cb_vin_z_a);

        ll_newest_status.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The pair is written before refreshBasedOnSort, because that method compares the
                // stored values against the previous ones.
                PreferenceStore.putString("sortBy", "EQUIP_FAULT_OCCURRENCE_TIME");
                PreferenceStore.putString("sortByType", "DESC");
                Analytics.sendEvent("UI_Action", "Equipment_Status", 1, mContext.getString(R.string.newest_status_first));
                refreshBasedOnSort();
                setSortCheckBox();
            }
        });
        ll_oldest_status.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PreferenceStore.putString("sortBy", "EQUIP_FAULT_OCCURRENCE_TIME");
                PreferenceStore.putString("sortByType", "ASC");
                Analytics.sendEvent("UI_Action", "Equipment_Status", 1, mContext.getString(R.string.oldest_status_first));
                refreshBasedOnSort();
                setSortCheckBox();
            }
        });
        ll_equipment_id_a_z.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PreferenceStore.putString("sortBy", "EQUIPMENTID");
                PreferenceStore.putString("sortByType", "ASC");
                Analytics.sendEvent("UI_Action", "Equipment_Status", 1, mContext.getString(R.string.equipment_id_a_z));
                refreshBasedOnSort();
                setSortCheckBox();
            }
        });

        ll_equipment_id_z_a.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PreferenceStore.putString("sortBy", "EQUIPMENTID");
                PreferenceStore.putString("sortByType", "DESC");
                Analytics.sendEvent("UI_Action", "Equipment_Status", 1, mContext.getString(R.string.equipment_id_z_a));
                refreshBasedOnSort();
                setSortCheckBox();
            }
        });
        ll_vin_a_z.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PreferenceStore.putString("sortBy", "VIN");
                PreferenceStore.putString("sortByType", "ASC");
                Analytics.sendEvent("UI_Action", "Equipment_Status", 1, mContext.getString(R.string.vin_a_z));
                refreshBasedOnSort();
                setSortCheckBox();
            }
        });

        ll_vin_z_a.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PreferenceStore.putString("sortBy", "VIN");
                PreferenceStore.putString("sortByType", "DESC");
                Analytics.sendEvent("UI_Action", "Equipment_Status", 1, mContext.getString(R.string.vin_z_a));
                refreshBasedOnSort();
                setSortCheckBox();
            }
        });
    }

    /**
     * Also refreshes both sort labels. It leaves exactly one checkmark visible: time with DESC, or
     * no known sortBy, marks newest first; time with anything else marks oldest first. VIN with
     * ASC marks A-Z, with anything else Z-A; Equipment ID with ASC marks A-Z, otherwise Z-A.
     */
    private void setSortCheckBox() {
        setSortLabel();
        if ("EQUIP_FAULT_OCCURRENCE_TIME".equalsIgnoreCase(PreferenceStore.getStringOrEmpty("sortBy"))) {
            if (!"DESC".equalsIgnoreCase(PreferenceStore.getStringOrEmpty("sortByType"))) {
                // INVISIBLE rather than GONE keeps each row's layout the same whether or not it is
                // marked.
                cb_newest_status.setVisibility(View.INVISIBLE);
                cb_oldest_status.setVisibility(View.VISIBLE);
            } else {
                cb_newest_status.setVisibility(View.VISIBLE);
                cb_oldest_status.setVisibility(View.INVISIBLE);
            }
            cb_equipment_id_a_z.setVisibility(View.INVISIBLE);
            cb_equipment_id_z_a.setVisibility(View.INVISIBLE);
            cb_vin_a_z.setVisibility(View.INVISIBLE);
        } else if ("VIN".equalsIgnoreCase(PreferenceStore.getStringOrEmpty("sortBy"))) {
            if (!"ASC".equalsIgnoreCase(PreferenceStore.getStringOrEmpty("sortByType"))) {
                cb_newest_status.setVisibility(View.INVISIBLE);
                cb_oldest_status.setVisibility(View.INVISIBLE);
                cb_equipment_id_a_z.setVisibility(View.INVISIBLE);
                cb_equipment_id_z_a.setVisibility(View.INVISIBLE);
                cb_vin_a_z.setVisibility(View.INVISIBLE);
                cb_vin_z_a.setVisibility(View.VISIBLE);
                // Returns early because this path has already set all six marks, and the final
                // line would otherwise hide the Z-A mark again.
                return;
            } else {
                cb_newest_status.setVisibility(View.INVISIBLE);
                cb_oldest_status.setVisibility(View.INVISIBLE);
                cb_equipment_id_a_z.setVisibility(View.INVISIBLE);
                cb_equipment_id_z_a.setVisibility(View.INVISIBLE);
                cb_vin_a_z.setVisibility(View.VISIBLE);
            }
        } else {
            if ("EQUIPMENTID".equalsIgnoreCase(PreferenceStore.getStringOrEmpty("sortBy"))) {
                if ("ASC".equalsIgnoreCase(PreferenceStore.getStringOrEmpty("sortByType"))) {
                    cb_newest_status.setVisibility(View.INVISIBLE);
                    cb_oldest_status.setVisibility(View.INVISIBLE);
                    cb_equipment_id_a_z.setVisibility(View.VISIBLE);
                    cb_equipment_id_z_a.setVisibility(View.INVISIBLE);
                } else {
                    cb_newest_status.setVisibility(View.INVISIBLE);
                    cb_oldest_status.setVisibility(View.INVISIBLE);
                    cb_equipment_id_a_z.setVisibility(View.INVISIBLE);
                    cb_equipment_id_z_a.setVisibility(View.VISIBLE);
                }
            } else {
                cb_newest_status.setVisibility(View.VISIBLE);
                cb_oldest_status.setVisibility(View.INVISIBLE);
                cb_equipment_id_a_z.setVisibility(View.INVISIBLE);
                cb_equipment_id_z_a.setVisibility(View.INVISIBLE);
            }
            cb_vin_a_z.setVisibility(View.INVISIBLE);
        }
        // Every path that reaches here wants the VIN Z-A mark hidden.
        cb_vin_z_a.setVisibility(View.INVISIBLE);
    }

    /**
     * Writes the same text and icon to both sort labels, so whichever is visible matches the
     * current sort. The sort_oldest_first icon marks oldest first, VIN Z-A and Equipment ID Z-A;
     * the other choices use sort_newest_first_white. An unknown or empty sortBy falls through to
     * newest first, which matches setSortCheckBox.
     */
    private void setSortLabel() {
        if ("EQUIP_FAULT_OCCURRENCE_TIME".equalsIgnoreCase(PreferenceStore.getStringOrEmpty("sortBy"))) {
            if (!"DESC".equalsIgnoreCase(PreferenceStore.getStringOrEmpty("sortByType"))) {
                tvSortLabel.setText(mContext.getString(R.string.oldest_status_first));
                tvSortLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, mContext.getDrawable(R.drawable.sort_oldest_first), null);
                tvSortLabel1.setText(mContext.getString(R.string.oldest_status_first));
                tvSortLabel1.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, mContext.getDrawable(R.drawable.sort_oldest_first), null);

            } else {
                tvSortLabel.setText(mContext.getString(R.string.newest_status_first));
                tvSortLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, mContext.getDrawable(R.drawable.sort_newest_first_white), null);
                tvSortLabel1.setText(mContext.getString(R.string.newest_status_first));
                tvSortLabel1.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, mContext.getDrawable(R.drawable.sort_newest_first_white), null);
            }
        } else if ("VIN".equalsIgnoreCase(PreferenceStore.getStringOrEmpty("sortBy"))) {
            if (!"ASC".equalsIgnoreCase(PreferenceStore.getStringOrEmpty("sortByType"))) {
                tvSortLabel.setText(mContext.getString(R.string.vin_z_a));
                tvSortLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, mContext.getDrawable(R.drawable.sort_oldest_first), null);
                tvSortLabel1.setText(mContext.getString(R.string.vin_z_a));
                tvSortLabel1.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, mContext.getDrawable(R.drawable.sort_oldest_first), null);
            } else {
                tvSortLabel.setText(mContext.getString(R.string.vin_a_z));
                tvSortLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, mContext.getDrawable(R.drawable.sort_newest_first_white), null);
                tvSortLabel1.setText(mContext.getString(R.string.vin_a_z));
                tvSortLabel1.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, mContext.getDrawable(R.drawable.sort_newest_first_white), null);
            }
        } else if ("EQUIPMENTID".equalsIgnoreCase(PreferenceStore.getStringOrEmpty("sortBy"))) {
            if (!"ASC".equalsIgnoreCase(PreferenceStore.getStringOrEmpty("sortByType"))) {
                tvSortLabel.setText(mContext.getString(R.string.equipment_id_z_a));
                tvSortLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, mContext.getDrawable(R.drawable.sort_oldest_first), null);
                tvSortLabel1.setText(mContext.getString(R.string.equipment_id_z_a));
                tvSortLabel1.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, mContext.getDrawable(R.drawable.sort_oldest_first), null);
            } else {
                tvSortLabel.setText(mContext.getString(R.string.equipment_id_a_z));
                tvSortLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, mContext.getDrawable(R.drawable.sort_newest_first_white), null);
                tvSortLabel1.setText(mContext.getString(R.string.equipment_id_a_z));
                tvSortLabel1.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, mContext.getDrawable(R.drawable.sort_newest_first_white), null);
            }
        } else {
            tvSortLabel.setText(mContext.getString(R.string.newest_status_first));
            tvSortLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, mContext.getDrawable(R.drawable.sort_newest_first_white), null);
            tvSortLabel1.setText(mContext.getString(R.string.newest_status_first));
            tvSortLabel1.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, mContext.getDrawable(R.drawable.sort_newest_first_white), null);
        }
    }
}
