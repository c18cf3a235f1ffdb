/*
 * Shows the fault groups recorded for one engine or component of a piece of equipment, below a
 * list header that describes the equipment and any shutdown or derate notice. onCreateView reads
 * the equipment and engine beans from the arguments, builds the header and list, fills the engine
 * details and starts an asynchronous getDiagnosticsSummary request through ServiceExecutor.
 * mCallBackListener handles the reply. It either fills the list, sorted newest first by
 * DateComparator, and the notice, or it shows the no-faults or no-connection panel. Tapping a row
 * opens DiagnosticsDetailFragment with the beans and the tapped fault group, and pull-to-refresh
 * sends the request again.
 */
package com.draravel.connecteddiagnostics.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.adapter.DiagnosticsSummaryAdapter;
import com.draravel.connecteddiagnostics.analytics.AnalyticsScreenProvider;
import com.draravel.connecteddiagnostics.controllers.DiagnosticsSummaryController;
import com.draravel.connecteddiagnostics.core.BaseFragment;
import com.draravel.connecteddiagnostics.custom.MPullToRefreshListView;
import com.draravel.connecteddiagnostics.image.ImageLoader;
import com.draravel.connecteddiagnostics.model.Engine;
import com.draravel.connecteddiagnostics.model.EquipmentDetail;
import com.draravel.connecteddiagnostics.model.Equipment;
import com.draravel.connecteddiagnostics.model.FaultGroup;
import com.draravel.connecteddiagnostics.network.api.ServiceCallback;
import com.draravel.connecteddiagnostics.network.api.ServiceExecutor;
import com.draravel.connecteddiagnostics.network.api.ServiceRequest;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.util.DateUtils;
import com.draravel.connecteddiagnostics.util.DeviceUtils;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.draravel.connecteddiagnostics.util.ReportUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The header layout is inflated with a null parent and then attached through addHeaderView, which
 * is why the inflate-params lint warning is suppressed for the class.
 */
@SuppressLint("InflateParams")
public class DiagnosticsSummaryFragment extends BaseFragment implements AnalyticsScreenProvider {
    private MPullToRefreshListView mPullToRefreshListView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private DiagnosticsSummaryAdapter diagnosticsSummaryAdapter;
    private Equipment equipmentBean;
    private Engine engineBean;
    /**
     * Holds the data from the latest successful response and is replaced on each success; the row
     * click handler reads its fault list to find the tapped group.
     */
    private EquipmentDetail diagnosticsSummaryBean;
    private View fragmentView, noConnectionView, noFaultsView;
    /**
     * Set once a pull-to-refresh starts; while it is true, onStart skips the blocking progress
     * indicator because the swipe spinner is already showing.
     */
    private boolean isRefreshing;
    /**
     * Toggled by tapping the header on phones and forced to true on tablets; setEngineData uses it
     * to choose between the compact and the labelled header layout.
     */
    private boolean isEquipmentExpanded = false;
    private boolean isFromSearchPage = false;
    private boolean isSubcomponent = false;
    /**
     * True when the engine's component type is "2"; it selects the fuel-component labels and the
     * analytics screen name.
     */
    private boolean isFuelComponent = false;
    private View headerView;
    private TextView tvEquipmentName, tvEngineName, tvESN, tvVIN, tvESNExpand,
            tvVINExpand, tvDerateBody, tvDerateTitle, tvEngineModel, tvEngineModelExpand;
    private RelativeLayout rlEquipment;
    private ImageView ivEquipmentImage, ivDerate;
    private View vDividerLine;
    private RelativeLayout rlDerate;
    private TextView customerName;
    /**
     * Defaults to an empty string and is always sent as the last request argument, even when the
     * arguments carry no parent_esn.
     */
    private String parentESN;


    /**
     * Opens the detail screen for the tapped fault group; nothing happens when equipmentBean is
     * null, and any exception, such as an out-of-range position, is caught and logged instead of
     * crashing.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                if (equipmentBean != null) {
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("equipment_bean", equipmentBean);
                    mBundle.putSerializable("engine_bean", engineBean);

                    mBundle.putSerializable("diagnostics_summary_parent_bean", diagnosticsSummaryBean);

                    // For example, the first fault row sits at list position 1 under the header,
                    // so it maps to index 0 of the fault list.
                    if (diagnosticsSummaryBean != null && diagnosticsSummaryBean.getPrimaryRelatedFcInfo() != null) {
                        // The list has a header view, so list positions are shifted by one
                        mBundle.putSerializable("summary_parent_bean",
                                diagnosticsSummaryBean.getPrimaryRelatedFcInfo().get(position - 1));
                        changeContentFragment(
                                DiagnosticsDetailFragment.class,
                                mBundle, true,
                                1);
                    } else {
                        ReportUtils.logMessagePair(DiagnosticsSummaryFragment.class.getSimpleName(), "diagnosticsSummaryBean is null");
                    }

                }
            } catch (Exception e) {
                ReportUtils.logMessagePair("MCD", e.getMessage());
            }
        }
    };

    private ServiceCallback mCallBackListener = new ServiceCallback() {

        @Override
        public void onStart() {
            // Marks the start of the request so that a cached reply can report how long the
            // database lookup took.
            initialTime = DateUtils.getCurrentMillis();

            if (!isRefreshing) {
                showProgress(
                        ContextCompat.getColor(
                                mContext,
                                R.color.blue_custom_progress_indicatior),
                        mContext.getString(R.string.diagnostics_summary_progress_message));
            }
        }

        @Override
        public void onSuccess(ServiceResponse serviceResponse) {
            // The divider starts hidden and is shown again only on the no-faults path below.
            vDividerLine.setVisibility(View.GONE);
            if (swipeRefreshLayout != null)
                swipeRefreshLayout.setRefreshing(false);
            // A null response leaves the list and the panels as they were and only clears the top
            // error banner at the end.
            if (serviceResponse != null) {
                hideProgress();

                // For a cached reply, the time from onStart to now is sent as a database
                // performance event.
                if (serviceResponse.isCached()) {
                    databaseTime = DateUtils.getCurrentMillis();
                    sentPerformanceForAnalytics(getAnalyticsScreenName(), initialTime, databaseTime, "Database_Performance", "");
                }
                diagnosticsSummaryBean = (EquipmentDetail) serviceResponse.getData();

                // The list is shown only when both the severity info and a non-empty fault list
                // are present; the early return skips the no-faults handling that follows.
                if (diagnosticsSummaryBean != null && diagnosticsSummaryBean.getEngineSeverityInfo() != null) {
                    rlDerate.setVisibility(View.GONE);

                    if (!ReportUtils.isNullOrEmpty(diagnosticsSummaryBean.getPrimaryRelatedFcInfo())) {
                        vDividerLine.setVisibility(View.GONE);
                        hideNoFaultsMessage();
                        hideNoConnectionMessage();
                        setDerateDetails();
                        setData(diagnosticsSummaryBean.getPrimaryRelatedFcInfo());
                        showOrHideTopError(mContext, false, "", "", "", "");
                        return;
                    }
                }
                vDividerLine.setVisibility(View.VISIBLE);
                // Dropping the adapter removes any earlier rows, so only the header with its
                // no-faults panel stays on screen.
                mPullToRefreshListView.setAdapter(null);
                showNoFaultsMessage();
                hideNoConnectionMessage();

            }
            showOrHideTopError(mContext, false, "", "", "", "");
        }

        @Override
        public void onFailure(ServiceResponse serviceResponse) {
            if (swipeRefreshLayout != null)
                swipeRefreshLayout.setRefreshing(false);

            // A cached failure records database timing in place of hiding the progress indicator.
            if (!serviceResponse.isCached()) {
                hideProgress();
            } else {
                databaseTime = DateUtils.getCurrentMillis();
                sentPerformanceForAnalytics(getAnalyticsScreenName(), initialTime, databaseTime, "Database_Performance", "");
            }

            // Error code 13 is shown as "no faults" rather than as a connection problem
            if ((serviceResponse.getStatus().getError() != null)
                    && (serviceResponse.getStatus().getError().getCode() == 13)) {
                vDividerLine.setVisibility(View.VISIBLE);

                mPullToRefreshListView.setAdapter(null);

                showNoFaultsMessage();
                hideNoConnectionMessage();
            } else {
                ReportUtils.showNetworkError(mContext, serviceResponse);
                // On other errors, rows that are already loaded stay on screen; the no-connection
                // panel appears only when the list is empty and the no-faults panel is not already
                // visible, so an earlier no-faults result takes precedence.
                if (diagnosticsSummaryAdapter == null
                        || diagnosticsSummaryAdapter.getCount() == 0) {
                    vDividerLine.setVisibility(View.VISIBLE);
                    if ((noFaultsView != null)
                            && (noFaultsView.getVisibility() != View.VISIBLE)) {
                        showNoConnectionMessage();
                    }
                }
            }
        }
    };


    /**
     * Sends the summary request asynchronously to DiagnosticsSummaryController, with the request
     * arguments in a fixed order that includes the usedCacheOnly flag. The reply arrives in
     * mCallBackListener. engineBean is dereferenced here, so it must be non-null whenever
     * equipmentBean is.
     */
    private void fetchData(boolean usedCacheOnly) {
        if (equipmentBean != null) {
            ServiceRequest mServicerequest = new ServiceRequest(
                    mContext,
                    "getDiagnosticsSummary",
                    new Object[]{isSubcomponent, "V3.0", engineBean.getEngineSerialNumber(), engineBean.getServiceModelName(), equipmentBean.getEquipmentId(), usedCacheOnly, isFromSearchPage, ReportUtils.getLocaleLanguage(mContext), parentESN},
                    mCallBackListener);
            ServiceExecutor.executeAsync(mServicerequest, DiagnosticsSummaryController.class);
        } else {
            ReportUtils.logMessagePair(DiagnosticsSummaryFragment.class.getSimpleName(), "Cannot fetch data, Equipment Bean is null");
        }
    }

    private void hideNoConnectionMessage() {
        if (noConnectionView != null) {
            noConnectionView.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the list and header views and wires their listeners. It must run before setEngineData
     * and before any response arrives, because those use the view fields it assigns.
     */
    private void initialiseViewElements(View view) {
        mPullToRefreshListView = (MPullToRefreshListView) view
                .findViewById(R.id.lvPullToRefresh);
        mPullToRefreshListView.hideFooter();

        if (mPullToRefreshListView != null) {
            // Removing the old header before inflating a new one keeps repeated calls from
            // stacking several headers on the list.
            mPullToRefreshListView.removeHeaderView(headerView);
            headerView = LayoutInflater.from(mContext).inflate(R.layout.diagnostics_summary_header, null, false);
            // The header is added as not selectable, so it fills list position 0 without acting as
            // a tappable fault row; this is the offset that the click handler subtracts.
            mPullToRefreshListView.addHeaderView(headerView, null, false);
            // The adapter is set after the header so that the header counts in list positions; on
            // the first call the adapter is still null until setData creates one.
            mPullToRefreshListView.setAdapter(diagnosticsSummaryAdapter);
        }

        rlEquipment = (RelativeLayout) headerView.findViewById(
                R.id.rlEquipmentHeader);
        tvEquipmentName = (TextView) headerView.findViewById(
                R.id.tvEquipmentName);
        tvEngineName = (TextView) headerView.findViewById(
                R.id.tvEngineName);
        tvEngineModel = (TextView) headerView.findViewById(
                R.id.tvEngineModel);
        tvEngineModelExpand = (TextView) headerView.findViewById(
                R.id.tvEngineModelExpand);
        tvESN = (TextView) headerView.findViewById(
                R.id.tvESN);
        tvESNExpand = (TextView) headerView.findViewById(
                R.id.tvESNExpand);
        tvVIN = (TextView) headerView.findViewById(
                R.id.tvVIN);
        tvVINExpand = (TextView) headerView.findViewById(
                R.id.tvVINExpand);

        ivEquipmentImage = (ImageView) headerView.findViewById(R.id.ivEquipmentImage);

        rlDerate = (RelativeLayout) headerView.findViewById(R.id.rlDerateNotice);
        ivDerate = (ImageView) headerView.findViewById(R.id.ivDerate);
        tvDerateBody = (TextView) headerView.findViewById(R.id.tvDerateBody);
        tvDerateTitle = (TextView) headerView.findViewById(R.id.tvDerateTitle);
        vDividerLine = headerView.findViewById(R.id.vDividerLine);

        // Phones get a tap-to-expand header, while tablets start expanded and have no click
        // listener.
        if (!DeviceUtils.isTablet(mContext)) {
            rlEquipment.setOnClickListener(equipmentClickListener);
        } else {
            isEquipmentExpanded = true;
        }

        customerName = (TextView) headerView.findViewById(R.id.tvCustomerName);

        // The customer name appears as a breadcrumb ending in " > "; outside demo mode it is
        // hidden when the stored name is blank.
        if (ReportUtils.isDemoMode()) {
            customerName.setText(mContext.getResources().getString(R.string.demo_customer_name) + " > ");
        } else {
            if (ReportUtils.isNotBlank(PreferenceStore.getStringOrEmpty("customerNameupdatted"))) {
                customerName.setText(PreferenceStore.getStringOrEmpty("customerNameupdatted") + " > ");
            } else {
                customerName.setVisibility(View.GONE);
            }
        }

        mPullToRefreshListView.setOnItemClickListener(itemClickListener);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // Both status panels live inside the header, so they stay visible even after the list
        // adapter has been cleared.
        noConnectionView = headerView.findViewById(R.id.inNoConnection);
        noFaultsView = headerView.findViewById(R.id.inEquipmentRunningWell);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Because the flag is set before the call, a refresh always passes false for
                // usedCacheOnly, which asks for a request that is not limited to the cache.
                isRefreshing = true;
                fetchData(!isRefreshing);
                // In demo mode the spinner is stopped at once instead of waiting for a callback.
                if (ReportUtils.isDemoMode()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void setData(ArrayList<FaultGroup> faultGroupList) {
        // Sorts in place. The click handler reads diagnosticsSummaryBean.getPrimaryRelatedFcInfo() by list
        // position, so the clicked row matches the adapter only while that getter returns this
        // same sorted list.
        Collections.sort(faultGroupList, new DateComparator());
        // A new adapter is built on each call, so setting it replaces every earlier row.
        diagnosticsSummaryAdapter = new DiagnosticsSummaryAdapter(
                mContext, faultGroupList
        );
        mPullToRefreshListView.setAdapter(diagnosticsSummaryAdapter);
    }

    private void showNoConnectionMessage() {
        if (noConnectionView != null) {
            noConnectionView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the notice that matches the severity flags. The caller guarantees that the bean and
     * its severity info are non-null. Shutdown is checked before derate, so a response with both
     * flags shows the shutdown notice. Each flag counts when it equals "true" in any letter case
     * or "1"; for example "TRUE" selects shutdown. When neither flag is set, the notice is hidden
     * and the divider is shown.
     */
    private void setDerateDetails() {
        vDividerLine.setVisibility(View.GONE);

        if ("true".equalsIgnoreCase(diagnosticsSummaryBean.getEngineSeverityInfo().getShutDownFlag())
                || "1".equalsIgnoreCase(diagnosticsSummaryBean.getEngineSeverityInfo().getShutDownFlag())) {

            setDerateDetails(true, diagnosticsSummaryBean.getEngineSeverityInfo().getSevereShutDownDescription());
        } else if ("true".equalsIgnoreCase(diagnosticsSummaryBean.getEngineSeverityInfo().getDerateFlag())
                || "1".equalsIgnoreCase(diagnosticsSummaryBean.getEngineSeverityInfo().getDerateFlag())) {

            setDerateDetails(false, diagnosticsSummaryBean.getEngineSeverityInfo().getSevereDerate1());
        } else {
            vDividerLine.setVisibility(View.VISIBLE);
            rlDerate.setVisibility(View.GONE);
        }
    }

    /**
     * Styles the notice as red with a stop icon for a shutdown or yellow with an arrow for a
     * derate. A blank description sets the body to an empty string, so text from an earlier notice
     * does not remain.
     */
    private void setDerateDetails(boolean isShutDownRequired, String derateDescription) {
        if (isShutDownRequired) {
            rlDerate.setVisibility(View.VISIBLE);
            rlDerate.setBackgroundColor(
                    ContextCompat.getColor(mContext,
                            R.color.derate_red));
            ivDerate.setImageResource(
                    R.drawable.stop_white
            );
            tvDerateBody.setTextAppearance(mContext, R.style.Text_Tertiary_Normal);
            tvDerateTitle.setTextAppearance(mContext, R.style.Text_Tertiary_Large_SingleLine);
            tvDerateTitle.setText(mContext.getString(R.string.shutdown_notice));
            if (ReportUtils.isNotBlank(derateDescription)) {
                tvDerateBody.setText(derateDescription);
            } else
                tvDerateBody.setText("");
        } else {
            rlDerate.setVisibility(View.VISIBLE);
            rlDerate.setBackgroundColor(
                    ContextCompat.getColor(mContext,
                            R.color.derate_yellow)
            );
            ivDerate.setImageResource(
                    R.drawable.derate_arrow
            );
            tvDerateBody.setTextAppearance(mContext, R.style.Text_Black_Normal);
            tvDerateTitle.setTextAppearance(mContext, R.style.Text_Black_Large_SingleLine);
            tvDerateTitle.setText(mContext.getString(R.string.derate_notice));
            if (ReportUtils.isNotBlank(derateDescription)) {
                tvDerateBody.setText(derateDescription);
            } else
                tvDerateBody.setText("");
        }
    }

    /**
     * Toggles the expanded state, mirrors it in the header's selected state for styling, and then
     * redraws the engine details.
     */
    private View.OnClickListener equipmentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isEquipmentExpanded = !isEquipmentExpanded;
            rlEquipment.setSelected(isEquipmentExpanded);
            setEngineData();
        }
    };

    /**
     * Fills the header from equipmentBean and engineBean and does nothing unless both are present.
     * The icon comes from the component type and is passed to ImageLoader together with the image
     * URL when one exists. When collapsed, tvESN shows the serial number itself and the VIN and
     * expanded views are hidden. When expanded, tvESN shows a label and tvESNExpand shows the
     * value.
     */
    private void setEngineData() {
        if (equipmentBean != null) {
            tvEquipmentName.setText(equipmentBean.getEquipmentId());
            tvEngineName.setText(R.string.component_details);

            if (engineBean != null) {

                int id = ReportUtils.getEngineIconRes(engineBean.getComponentType());
                ivEquipmentImage.setImageResource(id);

                if (engineBean.getEngineSerialNumber() != null) {
                    tvESNExpand.setText(engineBean.getEngineSerialNumber());
                }

                if(equipmentBean.getVin() != null) {
                    tvVINExpand.setText(equipmentBean.getVin());
                }

                if (ReportUtils.isNotBlank(equipmentBean.getImageUrl())) {
                    new ImageLoader(mContext).load(equipmentBean.getImageUrl(),
                            ivEquipmentImage, id, true);
                }

                // Tablets always use the labelled model layout; phones follow the current expanded
                // state.
                if (DeviceUtils.isTablet(mContext)) {
                    setEngineModelName(true, engineBean.getServiceModelName());
                } else {
                    setEngineModelName(isEquipmentExpanded, engineBean.getServiceModelName());
                }

                if (!isEquipmentExpanded) {
                    tvESN.setText(engineBean.getEngineSerialNumber());
                    tvESNExpand.setVisibility(View.GONE);
                    tvVINExpand.setVisibility(View.GONE);
                    tvVIN.setVisibility(View.GONE);
                } else {
                    if (!isEquipmentExpanded) return;

                    // The label names a fuel-component number or an engine serial number,
                    // depending on isFuelComponent.
                    tvESN.setText(getString(isFuelComponent ? R.string.fuelcomponent_number : R.string.engine_serial_number));
                    tvESN.setVisibility(View.VISIBLE);
                    tvESNExpand.setVisibility(View.VISIBLE);
                    tvVINExpand.setVisibility(View.VISIBLE);
                    tvVIN.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built, and the first fetch sent, only while fragmentView is null; later
        // calls return the retained view without a new request.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.diagnostics_summary_parent, container, false);

            fragmentView = getCompleteView(fragmentView, true);

            Bundle bundle = getArguments();
            parentESN = "";
            if (bundle != null) {
                equipmentBean = (Equipment) bundle.getSerializable("equipment_bean");
                engineBean = (Engine) bundle.getSerializable("engine_bean");

                // engineBean is dereferenced whenever arguments exist, so an engine_bean entry is
                // required whenever the fragment has arguments.
                isFuelComponent = "2".equals(engineBean.getComponentType());

                isFromSearchPage = bundle.getBoolean("intent_is_from_search");
                isSubcomponent = bundle.getBoolean("is_subcomponent");
                if (bundle.getString("parent_esn") != null) {
                    parentESN = bundle.getString("parent_esn");
                }
            }

            // Without an equipment bean the views are never initialised, and fetchData only logs
            // and returns.
            if (equipmentBean != null) {
                initialiseViewElements(fragmentView);
                setEngineData();
            }

            // Demo mode always reads only from the cache; otherwise the request is cache-only
            // unless a refresh has already set isRefreshing.
            if (ReportUtils.isDemoMode()) {
                fetchData(true);
            } else {
                fetchData(!isRefreshing);
            }
        }
        return fragmentView;
    }

    /**
     * The first parameter acts as the expanded flag. When it is true, tvEngineModel keeps the
     * label and tvEngineModelExpand shows the model. When it is false, the model text overwrites
     * the label in tvEngineModel and the second view is hidden.
     */
    private void setEngineModelName(boolean isMultiEngine, String model) {
        tvEngineModel.setText(isFuelComponent ? R.string.fuelcomponent_model : R.string.engine_model);
        if (isMultiEngine) {
            tvEngineModelExpand.setText(model);
            tvEngineModelExpand.setVisibility(View.VISIBLE);
        } else {
            tvEngineModelExpand.setVisibility(View.GONE);
            tvEngineModel.setText(model);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            mContext.onBackPressed();
        }
        return true;
    }

    /**
     * Function to hide the no faults view.
     */
    public void hideNoFaultsMessage() {
        if (noFaultsView != null) {
            noFaultsView.setVisibility(View.GONE);
        }
    }

    /**
     * Function to show the no faults view.
     */

    public void showNoFaultsMessage() {
        if (noFaultsView != null) {
            noFaultsView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getAnalyticsScreenName() {
        if (isFuelComponent) {
            return "Component_Details_Fuel";
        }
        return "Component_Details_Engine";
    }


    /**
     * Orders fault groups newest first by parsing each occurrence time with the pattern
     * "yyyy-MM-dd HH:mm:ss". Swapping the arguments in compareTo reverses the natural order, so a
     * later time comes first.
     */
    public class DateComparator implements Comparator<FaultGroup> {
        @Override
        public int compare(FaultGroup item1, FaultGroup item2) {

            boolean hasTime1 = (item1 != null) && (item1.getPrimaryFaultInfo() != null) && (item1.getPrimaryFaultInfo().getOccurrenceDateTime() != null);
            boolean hasTime2 = (item2 != null) && (item2.getPrimaryFaultInfo() != null) && (item2.getPrimaryFaultInfo().getOccurrenceDateTime() != null);
            if (hasTime1 && hasTime2) {
                return DateUtils.parseDate(item2.getPrimaryFaultInfo().getOccurrenceDateTime(), "yyyy-MM-dd HH:mm:ss", mContext).compareTo(DateUtils.parseDate(item1.getPrimaryFaultInfo().getOccurrenceDateTime(), "yyyy-MM-dd HH:mm:ss", mContext));
            }

            // A group with no occurrence time sorts after every group that has one.
            return Boolean.compare(hasTime2, hasTime1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The up icon is re-enabled on every resume, not only when the view is first created.
        showHomeAsUpIcon(mContext, true);
    }

}
