/*
 * Shows the detail screen for one engine or fuel component's fault group. The screen has an
 * equipment header, a shutdown or derate banner, the primary fault, related faults, suggested root
 * causes and contact rows, plus a share action that opens a PDF dialog. onCreateView reads the
 * serialized equipment, engine, fault group and equipment detail from the arguments, binds the
 * views and fills the header, and populates the fault sections only when a fault group arrived. A
 * component type of "2" puts the screen in fuel-component mode, which changes labels, analytics
 * names and what the contact rows do. Outside demo mode it may also fetch support-line details
 * asynchronously and cache them in preferences, and on destroy it clears cached image and PDF
 * folders.
 */
package com.draravel.connecteddiagnostics.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.analytics.AnalyticsScreenProvider;
import com.draravel.connecteddiagnostics.network.api.ServiceCallback;
import com.draravel.connecteddiagnostics.network.api.ServiceExecutor;
import com.draravel.connecteddiagnostics.network.api.ServiceRequest;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.controllers.CumminsCareController;
import com.draravel.connecteddiagnostics.core.BaseFragment;
import com.draravel.connecteddiagnostics.image.ImageLoader;
import com.draravel.connecteddiagnostics.model.EquipmentDetail;
import com.draravel.connecteddiagnostics.model.Engine;
import com.draravel.connecteddiagnostics.model.EngineSeverity;
import com.draravel.connecteddiagnostics.model.Equipment;
import com.draravel.connecteddiagnostics.model.FaultDetails;
import com.draravel.connecteddiagnostics.model.FaultGroup;
import com.draravel.connecteddiagnostics.model.RelatedFault;
import com.draravel.connecteddiagnostics.model.SupportCountry;
import com.draravel.connecteddiagnostics.util.Analytics;
import com.draravel.connecteddiagnostics.util.DateUtils;
import com.draravel.connecteddiagnostics.util.DeviceUtils;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.draravel.connecteddiagnostics.util.ReportUtils;

import java.io.File;

/**
 * Diagnotic Detail Screen containing details of Faults and Controls the Pdf download,share and card details.
 */
@SuppressLint("InflateParams")
public class DiagnosticsDetailFragment extends BaseFragment implements AnalyticsScreenProvider, View.OnClickListener {


    /**
     * All view references below are bound in initialiseViewElements, so none of them can be used
     * before onCreateView has run it.
     */
    private TextView tvEquipmentName;
    private RelativeLayout rlDerateNotice;
    private ImageView ivDerate, ivDerateSub;
    private TextView tvDerateTitle, tvDerateBody, tvDerateTitleSub;
    private TextView tvEngineName;

    private LinearLayout llPrimaryFault, llRelatedFaults, llSuggestedRootCauses, llDerateNotice;
    private LinearLayout llPrimaryFaultChild, llRelatedFaultsChild, llSuggestedRootCausesChild;
    private TextView customerName, tvCumminsService, tvLocationsNear, tvLocationsNearChild,
            tvESN, tvEngineModel, tvVIN, tvEquipmentIdExpand, tvEngineModelExpand, tvContactCumminsChild, tvDisclaimer, tvESNExpand, tvVINExpand;
    private ImageView ivLocations, ivEquipmentImage, ivContactCummins;
    private TextView tvContactCummins;
    private RelativeLayout rlLocations, rlContactCummins;
    private RelativeLayout rlshareButton;
    private TextView btnText;
    private View dividerView;
    /**
     * Holds the engine's component type once setEngineData runs. "1" is only the value before
     * then. It is passed to the icon lookup and to setContactDetails.
     */
    private String componentType = "1";
    /**
     * Set in onCreateView when the engine's component type equals "2". It drives labels, analytics
     * screen and event names, the contact row actions, and which texts setContactDetails uses.
     */
    private boolean isFuelComponent = false;

    /**
     * These beans come from the fragment arguments in onCreateView. The populate methods read
     * them, and showPdfShareScreen puts them back into a bundle under the same keys.
     */
    private Equipment equipmentBean;
    private Engine engineBean;
    private FaultGroup faultParentBean;
    private EquipmentDetail diagnosticsSummaryParentBean;
    /**
     * Taken from the equipment detail's severity info only when that detail is present.
     * setDerateSubDetails reads the three derate lines from it.
     */
    private EngineSeverity engineSeverityInfoBean;

    /**
     * Deletes a file or directory tree depth first: each child is removed recursively before the
     * directory itself. The first child that fails stops the walk and returns false, leaving the
     * remaining entries in place. A plain file skips the loop and is deleted directly, and a null
     * argument returns true without doing anything.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir == null || dir.delete();
    }

    /**
     * Removes only the "images" and "pdfs" folders under the app cache directory and logs each
     * deletion result. It returns as soon as both names have been handled, so the rest of the
     * listing is not scanned. Any exception is logged under the "MCD" tag rather than thrown to
     * the caller.
     */
    public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                String[] children = dir.list();
                // Counts matched folder names. Reaching 2 means both target folders were found,
                // which is the early-exit condition.
                int timeSuccess = 0;
                for (int i = 0; i < children.length; i++) {
                    if (children[i].equals("images") || children[i].equals("pdfs")) {
                        boolean success = deleteDir(new File(dir, children[i]));
                        ReportUtils.logMessage("Deletion success:"+success);
                        timeSuccess++;
                        if (timeSuccess == 2) {
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            ReportUtils.logMessagePair("MCD", e.getMessage());
        }
    }

    /**
     * Splits a fault description at its first "-" into a bold heading line and the rest. For "Low
     * oil - check level", split gives "Low oil " and the heading becomes "Low oil \n" (9
     * characters). substring(10) then skips the hyphen and the space after it, leaving "check
     * level", so the result reads "Low oil \ncheck level" with the first line bold.
     */
    private SpannableStringBuilder getModifiedDescription(String description) {
        String remainder = "";
        if (description.contains("-")) {
            String heading = description.split("-")[0] + "\n";
            // The heading length already counts the added newline in place of the hyphen, so the
            // extra +1 starts the remainder one character past the hyphen.
            remainder = description.substring(heading.length() + 1);
            description = heading;
        }

        // The leading part (or the whole text when there is no "-") is shown in bold
        String fullText = description + remainder;
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        Spannable textToSpan = new SpannableString(fullText);
        // The description is a prefix of fullText, so indexOf returns 0 and the bold span covers
        // exactly the heading, including its newline.
        textToSpan.setSpan(new StyleSpan(Typeface.BOLD), fullText.indexOf(description), description
                .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.append(textToSpan);
        return spannable;
    }

    /**
     * The screen name depends on fuel mode. Every analytics event this fragment sends reuses it as
     * the screen argument.
     */
    @Override
    public String getAnalyticsScreenName() {
        if (isFuelComponent) {
            return "Fault_Details_Fuel";
        } else {
            return "Fault_Details_Engine";
        }
    }

    /**
     * Only the share row is handled. It records an analytics event labelled by fuel or engine mode
     * and then opens the PDF share dialog; any other view id does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnShare:
                String eventLabel;
                if (isFuelComponent) {
                    eventLabel = "Share_Fuel_Report";
                } else {
                    eventLabel = "Share_Engine_Report";
                }
                Analytics.sendEvent("UI_Action", getAnalyticsScreenName(),
                        1, eventLabel);
                showPdfShareScreen();
                break;
        }
    }

    /**
     * Builds the subject line of the support email sent in fuel mode. It starts with the localized
     * status of the equipment's most severe fault priority when ReportUtils maps it to a resource;
     * a result of -1 adds nothing. Then come ", ", the stored customer name, the equipment-id
     * label and id, and the serial-number label and engine serial. For example, with no status,
     * customer "North Yard", id "E1" and serial "123" it yields ", North Yard<id label>: E1,
     * <serial label>: 123".
     */
    private String getSubjectForAgility() {
        String subjectText = "";
        if (ReportUtils.getStatusStringRes(equipmentBean.getMostSevereFaultPriority()) != -1)
            subjectText = subjectText + mContext.getString(ReportUtils.getStatusStringRes(equipmentBean.getMostSevereFaultPriority()));
        subjectText = subjectText + ", " + PreferenceStore.getStringOrEmpty("customerNameupdatted");
        subjectText = subjectText + mContext.getString(R.string.cd_report_equip_id) + ": " + equipmentBean.getEquipmentId() + ", ";
        subjectText = subjectText + mContext.getString(R.string.fuelcomponentSN) + ": " + engineBean.getEngineSerialNumber();
        return subjectText;
    }

    /**
     * Looks up every view once from the inflated detail layout, then sets up the share row and
     * contact row. It must run before setEngineData and populateData, which write into these
     * fields.
     */
    private void initialiseViewElements(View view) {
        dividerView = view.findViewById(R.id.topDivider);
        tvEquipmentName = (TextView) view.findViewById(R.id.tvEquipmentName);
        tvEngineName = (TextView) view.findViewById(R.id.tvEngineName);
        rlDerateNotice = (RelativeLayout) view.findViewById(R.id.rlDerateNotice);
        ivDerate = (ImageView) view.findViewById(R.id.ivDerate);
        tvDerateTitle = (TextView) view.findViewById(R.id.tvDerateTitle);
        tvDerateBody = (TextView) view.findViewById(R.id.tvDerateBody);
        llPrimaryFault = (LinearLayout) view.findViewById(R.id.llPrimaryFault);
        llPrimaryFaultChild = (LinearLayout) view.findViewById(R.id.llPrimaryFaultChild);
        llRelatedFaults = (LinearLayout) view.findViewById(R.id.llRelatedFaults);
        llRelatedFaultsChild = (LinearLayout) view.findViewById(R.id.llRelatedFaultsChild);
        llSuggestedRootCauses = (LinearLayout) view.findViewById(R.id.llSuggestedRootCauses);
        llSuggestedRootCausesChild = (LinearLayout) view.findViewById(R.id.llSuggestedRootCausesChild);
        llDerateNotice = (LinearLayout) view.findViewById(R.id.llDerateNotice);
        rlLocations = (RelativeLayout) view.findViewById(R.id.rlLocations);
        tvEngineModelExpand = (TextView) view.findViewById(R.id.tvEngineModelExpand);
        tvCumminsService = (TextView) view.findViewById(R.id.tvCumminsService);
        ivLocations = (ImageView) view.findViewById(R.id.ivLocations);
        tvESNExpand = (TextView) view.findViewById(R.id.tvESNExpand);
        tvESN = (TextView) view.findViewById(R.id.tvESN);
        tvEngineModel = (TextView) view.findViewById(R.id.tvEngineModel);
        tvVIN = (TextView) view.findViewById(R.id.tvVIN);
        tvVINExpand = (TextView) view.findViewById(R.id.tvVINExpand);
        tvEquipmentIdExpand = (TextView) view.findViewById(R.id.tvEquipmentIdExpand);
        ivEquipmentImage = (ImageView) view.findViewById(R.id.ivEquipmentImage);
        tvDerateTitleSub = (TextView) view.findViewById(R.id.tvDerateTitleSub);
        ivDerateSub = (ImageView) view.findViewById(R.id.ivDerateSub);
        rlContactCummins = (RelativeLayout) view.findViewById(R.id.rlContactCummins);
        customerName = (TextView) view.findViewById(R.id.tvCustomerName);
        tvLocationsNear = (TextView) view.findViewById(R.id.tvLocationsNear);
        tvLocationsNearChild = (TextView) view.findViewById(R.id.tvLocationsNearChild);
        ivContactCummins = (ImageView) view.findViewById(R.id.ivContactCummins);
        tvContactCummins = (TextView) view.findViewById(R.id.tvContactCummins);
        tvContactCumminsChild = (TextView) view.findViewById(R.id.tvContactCumminsChild);
        tvDisclaimer = (TextView) view.findViewById(R.id.tvDisclaimer);

        // The share row carries the btnShare id, which is the id the fragment's onClick switches
        // on.
        rlshareButton = (RelativeLayout) view.findViewById(R.id.btnShare);
        // The share label is found inside the share row itself. The alpha changes below dim only
        // the text, while the row's enabled state is what blocks clicks.
        btnText = (TextView) rlshareButton.findViewById(R.id.tvShare);
        rlshareButton.setOnClickListener(this);

        // In demo mode the customer crumb shows a fixed demo name, and sharing is disabled and
        // dimmed to half alpha. Otherwise sharing is enabled, and the crumb shows the stored
        // customer name followed by " > ", or is hidden when that name is blank.
        if (ReportUtils.isDemoMode()) {
            customerName.setText(mContext.getResources().getString(R.string.demo_customer_name) + " > ");
            rlshareButton.setEnabled(false);
            btnText.setAlpha((float) 0.5);
        } else {
            rlshareButton.setEnabled(true);
            btnText.setAlpha((float) 1.0);
            rlshareButton.setVisibility(View.VISIBLE);

            if (ReportUtils.isNotBlank(PreferenceStore.getStringOrEmpty("customerNameupdatted"))) {
                customerName.setText(PreferenceStore.getStringOrEmpty("customerNameupdatted") + " > ");
            } else {
                customerName.setVisibility(View.GONE);
            }
        }

        // In fuel mode the contact row opens an email to the fuel support address, with the
        // subject from getSubjectForAgility, and logs an event. Otherwise it navigates to the care
        // fragment with the "intent_is_from_detail" flag set to true.
        rlContactCummins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFuelComponent) {
                    ReportUtils.sendEmail(mContext, "support@fuel-partner.example", getSubjectForAgility(), "");
                    Analytics.sendEvent("UI_Action", getAnalyticsScreenName(),
                            1, "Email_Agiltity");
                } else {
                    Bundle args = new Bundle();
                    args.putBoolean("intent_is_from_detail", true);
                    changeContentFragment(CumminsCareFragment.class, args, true, 1);

                }
            }
        });
    }

    /**
     * Fills the banner and fault sections, then wires the locations row. The banner logic runs
     * only when both the equipment detail and its severity info were present in the arguments. The
     * three fault sections read faultParentBean, which onCreateView checks before calling here.
     */
    private void populateData() {
        if (diagnosticsSummaryParentBean != null && engineSeverityInfoBean != null) {
            // Flags are compared as case-insensitive "true" strings. The banner container becomes
            // visible whenever either flag is true, whether or not any of the texts was filled in.
            // The inner llDerateNotice is hidden in every case.
            if ("true".equalsIgnoreCase(diagnosticsSummaryParentBean.getEngineSeverityInfo().getShutDownFlag()) || "true".equalsIgnoreCase(diagnosticsSummaryParentBean.getEngineSeverityInfo().getDerateFlag())) {
                if (ReportUtils.isNotBlank(diagnosticsSummaryParentBean.getEngineSeverityInfo().getSevereDerate1()) || ReportUtils.isNotBlank(diagnosticsSummaryParentBean.getEngineSeverityInfo().getSevereDerate2()) || ReportUtils.isNotBlank(diagnosticsSummaryParentBean.getEngineSeverityInfo().getSevereDerate3()) || ReportUtils.isNotBlank(diagnosticsSummaryParentBean.getEngineSeverityInfo().getSevereShutDownDescription())) {
                    // Shutdown wins when both flags are true: it gets the red styling and the
                    // shutdown description as body. A derate alone uses the first derate line.
                    if ("true".equalsIgnoreCase(diagnosticsSummaryParentBean.getEngineSeverityInfo().getShutDownFlag())) {
                        setDerateDetails(true, diagnosticsSummaryParentBean.getEngineSeverityInfo().getSevereShutDownDescription());
                        setDerateSubDetails(true);
                    } else if ("true".equalsIgnoreCase(diagnosticsSummaryParentBean.getEngineSeverityInfo().getDerateFlag())) {
                        setDerateDetails(false, diagnosticsSummaryParentBean.getEngineSeverityInfo().getSevereDerate1());
                        setDerateSubDetails(false);
                    }
                }
                llDerateNotice.setVisibility(View.GONE);
                rlDerateNotice.setVisibility(View.VISIBLE);
            } else {
                llDerateNotice.setVisibility(View.GONE);
                rlDerateNotice.setVisibility(View.GONE);
            }
        }

        setPrimaryFault();
        setRelatedFaults();
        setSuggestedRootCause();

        // In fuel mode the locations row dials a fixed support number. Otherwise it opens the
        // service locator URL from the equipment detail, or a default locator page when that URL
        // is blank or the detail is missing. Its subtitle mentions the last known location only
        // when ReportUtils finds a location filter in that URL.
        if (isFuelComponent) {
            tvLocationsNearChild.setText(mContext.getString(R.string.fuelcomponent_contact_text));
            rlLocations.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReportUtils.dialPhone(mContext, "+1(555)010-0199");
                    Analytics.sendEvent("UI_Action", getAnalyticsScreenName(),
                            1, "Call_Agility");
                }
            });
        } else {
            if (diagnosticsSummaryParentBean != null && ReportUtils.hasLocationFilter(diagnosticsSummaryParentBean.getServiceLocatorUrl())) {
                tvLocationsNearChild.setText(mContext.getString(R.string.based_on_last_known));
            } else {
                tvLocationsNearChild.setText(mContext.getString(R.string.find_cummins_location));
            }
            rlLocations.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReportUtils.openUrl(mContext, diagnosticsSummaryParentBean != null && ReportUtils.isNotBlank(diagnosticsSummaryParentBean.getServiceLocatorUrl()) ? diagnosticsSummaryParentBean.getServiceLocatorUrl() : "http://locator.example/GlobalLocator/homeScreen.action?request_locale=en_US");

                    Analytics.sendEvent("UI_Action", getAnalyticsScreenName(),
                            1, "Cummins Service Locator");
                }
            });
        }
    }

    /**
     * Renders the primary fault into llPrimaryFaultChild when it has a non-blank fault code, and
     * otherwise hides the section. The row layout is inflated with attachToRoot true, so the
     * returned view is the container itself and the lookups below search all of it. Clearing the
     * container first keeps exactly one row there, so those lookups find the new row's views.
     */
    private void setPrimaryFault() {
        if (ReportUtils.isNotBlank(faultParentBean.getPrimaryFaultInfo().getFaultCode())) {
            llPrimaryFault.setVisibility(View.VISIBLE);
            llPrimaryFaultChild.removeAllViews();
            View parentView = LayoutInflater.from(mContext).inflate(R.layout.diagnostic_detail_child_layout, llPrimaryFaultChild, true);
            TextView tvFaultCode = (TextView) parentView.findViewById(R.id.tvFaultCode);
            TextView tvActiveLabel = (TextView) parentView.findViewById(R.id.tvActiveLabel);
            TextView tvFaultDescription = (TextView) parentView.findViewById(R.id.tvFaultDescription);
            TextView tvSpnNumber = (TextView) parentView.findViewById(R.id.tvSPNNumber);
            TextView tvFmiNumber = (TextView) parentView.findViewById(R.id.tvFMINumber);
            TextView tvOccurrenceTime = (TextView) parentView.findViewById(R.id.tvOccuranceTime);
            TextView tvCount = (TextView) parentView.findViewById(R.id.tvCount);
            tvFaultCode.setText(faultParentBean.getPrimaryFaultInfo().getFaultCode());
            setActiveLayout(faultParentBean.getPrimaryFaultInfo().getActive(), tvFaultCode, tvActiveLabel);
            // A blank occurrence count is shown as "0".
            tvCount.setText(ReportUtils.isNotBlank(faultParentBean.getPrimaryFaultInfo().getFaultOccurrenceCount()) ? faultParentBean.getPrimaryFaultInfo().getFaultOccurrenceCount() : "0");
            tvFaultDescription.setText(getModifiedDescription(faultParentBean.getPrimaryFaultInfo().getFaultCodeDescription()));
            // SPN and FMI share one text view separated by a run of spaces, and the separate FMI
            // view is hidden. getSpannableText colours the two values, and the plain string is
            // used when it returns null.
            String spnFmiText = mContext.getString(R.string.spn) + " " + faultParentBean.getPrimaryFaultInfo().getSpn() + "       " + mContext.getString(R.string.fmi) + " " + faultParentBean.getPrimaryFaultInfo().getFmi();
            tvSpnNumber.setText(getSpannableText(spnFmiText, faultParentBean.getPrimaryFaultInfo()) != null ? getSpannableText(spnFmiText, faultParentBean.getPrimaryFaultInfo()) : spnFmiText);
            tvFmiNumber.setVisibility(View.GONE);

            // The occurrence time is handed to DateUtils together with the pattern "yyyy-MM-dd
            // HH:mm:ss" for display.
            tvOccurrenceTime.setText(DateUtils.convertDateString(mContext,
                    faultParentBean.getPrimaryFaultInfo().getOccurrenceDateTime(), "yyyy-MM-dd HH:mm:ss"));
        } else {
            llPrimaryFault.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one row per related fault, in list order, under llRelatedFaultsChild after clearing it.
     * A null or empty list hides the whole section. Each row is inflated detached (null root) and
     * added explicitly, unlike the primary row. This keeps each row's lookups inside that new row
     * even though several rows share the container.
     */
    private void setRelatedFaults() {
        if (!ReportUtils.isNullOrEmpty(faultParentBean.getRelatedFaultsInfo())) {
            llRelatedFaults.setVisibility(View.VISIBLE);
            llRelatedFaultsChild.removeAllViews();
            for (RelatedFault relatedFaultBean : faultParentBean.getRelatedFaultsInfo()) {
                View parentView = LayoutInflater.from(mContext).inflate(R.layout.diagnostic_detail_child_layout, null, false);
                TextView tvFaultCode = (TextView) parentView.findViewById(R.id.tvFaultCode);
                TextView tvActiveLabel = (TextView) parentView.findViewById(R.id.tvActiveLabel);
                TextView tvFaultDescription = (TextView) parentView.findViewById(R.id.tvFaultDescription);
                TextView tvSpnNumber = (TextView) parentView.findViewById(R.id.tvSPNNumber);
                TextView tvFmiNumber = (TextView) parentView.findViewById(R.id.tvFMINumber);
                TextView tvOccurrenceTime = (TextView) parentView.findViewById(R.id.tvOccuranceTime);
                TextView tvCount = (TextView) parentView.findViewById(R.id.tvCount);
                // A blank code leaves the code view at its layout text, but the active styling
                // below is still applied to it.
                if (ReportUtils.isNotBlank(relatedFaultBean.getFaultCode())) {
                    tvFaultCode.setText(relatedFaultBean.getFaultCode());
                }
                tvCount.setText(ReportUtils.isNotBlank(relatedFaultBean.getFaultOccurrenceCount()) ? relatedFaultBean.getFaultOccurrenceCount() : "0");
                setActiveLayout(relatedFaultBean.getActive(), tvFaultCode, tvActiveLabel);
                tvFaultDescription.setText(getModifiedDescription(relatedFaultBean.getFaultCodeDescription()));
                // The related fault's own SPN and FMI; getSpannableText measures the same fault.
                String spnFmiText = mContext.getString(R.string.spn) + " " + relatedFaultBean.getSpn() + "       " + mContext.getString(R.string.fmi) + " " + relatedFaultBean.getFmi();
                tvSpnNumber.setText(getSpannableText(spnFmiText, relatedFaultBean) != null ? getSpannableText(spnFmiText, relatedFaultBean) : spnFmiText);
                tvFmiNumber.setVisibility(View.GONE);

                tvOccurrenceTime.setText(DateUtils.convertDateString(mContext,
                        relatedFaultBean.getOccurrenceDateTime(), "yyyy-MM-dd HH:mm:ss"));
                llRelatedFaultsChild.addView(parentView);
            }
        } else {
            llRelatedFaults.setVisibility(View.GONE);
        }
    }

    /**
     * Colours the SPN and FMI values white inside text of the form "<spn label> <spn>  <fmi label>
     * <fmi>". Offsets assume each label plus its following space is 4 characters. Value lengths
     * come from the given fault. Returns null when a span cannot be placed, and callers then fall
     * back to the uncoloured string.
     */
    private Spannable getSpannableText(String spnFmiText, FaultDetails fault) {
        Spannable span = new SpannableString(spnFmiText);
        try {
            // When the label plus its space is 4 characters and the spn is "100", this span covers
            // offsets 4 to 7, exactly the value.
            span.setSpan(new ForegroundColorSpan(Color.WHITE), 4, fault.getSpn().length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The FMI offset is found by searching the text for the FMI label and then moving 4
            // characters past where it starts.
            span.setSpan(new ForegroundColorSpan(Color.WHITE), spnFmiText.indexOf(mContext.getString(R.string.fmi)) + 4, spnFmiText.indexOf(mContext.getString(R.string.fmi)) + 4 + fault.getFmi().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return span;
        } catch (ArrayIndexOutOfBoundsException e) {
            ReportUtils.logMessage(e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Shows up to four suggested root causes of the primary fault, each in its own row in order 1
     * to 4, skipping blank ones. The section is hidden only when all four are blank. Rows are
     * inflated with the container as parent but not attached, so layout params come from the
     * container while addView controls placement.
     */
    private void setSuggestedRootCause() {
        if (ReportUtils.isNotBlank(faultParentBean.getPrimaryFaultInfo().getFaultRootCause1()) || ReportUtils.isNotBlank(faultParentBean.getPrimaryFaultInfo().getFaultRootCause2()) || ReportUtils.isNotBlank(faultParentBean.getPrimaryFaultInfo().getFaultRootCause3()) || ReportUtils.isNotBlank(faultParentBean.getPrimaryFaultInfo().getFaultRootCause4())) {
            llSuggestedRootCauses.setVisibility(View.VISIBLE);
            llSuggestedRootCausesChild.removeAllViews();
            if (ReportUtils.isNotBlank(faultParentBean.getPrimaryFaultInfo().getFaultRootCause1())) {
                View parentView = LayoutInflater.from(mContext).inflate(R.layout.diagnostics_detail_suggested_root_cause, llSuggestedRootCausesChild, false);
                TextView tvSuggestedRootCause = (TextView) parentView.findViewById(R.id.tvSuggestedRootCause);
                TextView tvSuggestedLikelihood = (TextView) parentView.findViewById(R.id.tvSuggestedLikelihood);
                TextView tvProbability = (TextView) parentView.findViewById(R.id.tvProbability);

                tvSuggestedRootCause.setText(faultParentBean.getPrimaryFaultInfo().getFaultRootCause1());
                // Without a likelihood, both the likelihood value and its probability label are
                // hidden, so the row shows only the cause.
                if (ReportUtils.isNotBlank(faultParentBean.getPrimaryFaultInfo().getFaultLikelihood1())) {
                    tvSuggestedLikelihood.setText(faultParentBean.getPrimaryFaultInfo().getFaultLikelihood1());
                } else {
                    tvSuggestedLikelihood.setVisibility(View.GONE);
                    tvProbability.setVisibility(View.GONE);
                }

                llSuggestedRootCausesChild.addView(parentView);
            }

            // Causes 2 to 4 repeat the same steps with their own cause and likelihood getters.
            if (ReportUtils.isNotBlank(faultParentBean.getPrimaryFaultInfo().getFaultRootCause2())) {
                View parentView = LayoutInflater.from(mContext).inflate(R.layout.diagnostics_detail_suggested_root_cause, llSuggestedRootCausesChild, false);
                TextView tvSuggestedRootCause = (TextView) parentView.findViewById(R.id.tvSuggestedRootCause);
                TextView tvSuggestedLikelihood = (TextView) parentView.findViewById(R.id.tvSuggestedLikelihood);
                TextView tvProbability = (TextView) parentView.findViewById(R.id.tvProbability);

                tvSuggestedRootCause.setText(faultParentBean.getPrimaryFaultInfo().getFaultRootCause2());
                if (ReportUtils.isNotBlank(faultParentBean.getPrimaryFaultInfo().getFaultLikelihood2())) {
                    tvSuggestedLikelihood.setText(faultParentBean.getPrimaryFaultInfo().getFaultLikelihood2());
                } else {
                    tvSuggestedLikelihood.setVisibility(View.GONE);
                    tvProbability.setVisibility(View.GONE);
                }

                llSuggestedRootCausesChild.addView(parentView);
            }

            if (ReportUtils.isNotBlank(faultParentBean.getPrimaryFaultInfo().getFaultRootCause3())) {
                View parentView = LayoutInflater.from(mContext).inflate(R.layout.diagnostics_detail_suggested_root_cause, llSuggestedRootCausesChild, false);
                TextView tvSuggestedRootCause = (TextView) parentView.findViewById(R.id.tvSuggestedRootCause);
                TextView tvSuggestedLikelihood = (TextView) parentView.findViewById(R.id.tvSuggestedLikelihood);
                TextView tvProbability = (TextView) parentView.findViewById(R.id.tvProbability);

                tvSuggestedRootCause.setText(faultParentBean.getPrimaryFaultInfo().getFaultRootCause3());
                if (ReportUtils.isNotBlank(faultParentBean.getPrimaryFaultInfo().getFaultLikelihood3())) {
                    tvSuggestedLikelihood.setText(faultParentBean.getPrimaryFaultInfo().getFaultLikelihood3());
                } else {
                    tvSuggestedLikelihood.setVisibility(View.GONE);
                    tvProbability.setVisibility(View.GONE);
                }

                llSuggestedRootCausesChild.addView(parentView);
            }

            if (ReportUtils.isNotBlank(faultParentBean.getPrimaryFaultInfo().getFaultRootCause4())) {
                View parentView = LayoutInflater.from(mContext).inflate(R.layout.diagnostics_detail_suggested_root_cause, llSuggestedRootCausesChild, false);
                TextView tvSuggestedRootCause = (TextView) parentView.findViewById(R.id.tvSuggestedRootCause);
                TextView tvSuggestedLikelihood = (TextView) parentView.findViewById(R.id.tvSuggestedLikelihood);
                TextView tvProbability = (TextView) parentView.findViewById(R.id.tvProbability);

                tvSuggestedRootCause.setText(faultParentBean.getPrimaryFaultInfo().getFaultRootCause4());
                if (ReportUtils.isNotBlank(faultParentBean.getPrimaryFaultInfo().getFaultLikelihood4())) {
                    tvSuggestedLikelihood.setText(faultParentBean.getPrimaryFaultInfo().getFaultLikelihood4());
                } else {
                    tvSuggestedLikelihood.setVisibility(View.GONE);
                    tvProbability.setVisibility(View.GONE);
                }

                llSuggestedRootCausesChild.addView(parentView);
            }
        } else {
            llSuggestedRootCauses.setVisibility(View.GONE);
        }
    }

    /**
     * Styles a fault code chip and its status label. Only the string "true" (any case) counts as
     * active, giving a red label and a white code on the active background. Anything else,
     * including null, is shown as inactive with a yellow label and a blue code.
     */
    private void setActiveLayout(String status, TextView ruleCodeLayout, TextView statusText) {
        if ("true".equalsIgnoreCase(status)) {
            statusText.setText(mContext.getString(R.string.active));
            statusText.setTextColor(ContextCompat.getColor(mContext, R.color.derate_red));
            ruleCodeLayout.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            ruleCodeLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.active_fault_bg));
        } else {
            statusText.setText(mContext.getString(R.string.inactive));
            statusText.setTextColor(ContextCompat.getColor(mContext, R.color.derate_yellow));
            ruleCodeLayout.setTextColor(ContextCompat.getColor(mContext, R.color.blue_selected_end));
            ruleCodeLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.inactive_fault_bg));
        }
    }

    /**
     * Swaps the service section's titles, icons and disclaimer between fuel and engine texts based
     * on isFuelComponent; the click behaviour of these rows is set elsewhere. In engine mode the
     * locations icon is left as the layout provides it.
     */
    private void setContactDetails(String componentType) {
        if (isFuelComponent) {
            tvCumminsService.setText(getString(R.string.fuelcomponent_service));

            ivLocations.setImageDrawable(getResources().getDrawable(R.drawable.ic_call_white_48dp));
            tvLocationsNear.setText(getString(R.string.fuelcomponent_contactdetail));

            ivContactCummins.setImageDrawable(getResources().getDrawable(R.drawable.email));
            tvContactCummins.setText(getString(R.string.fuelcomponent_email_header));
            tvContactCumminsChild.setText(getString(R.string.fuelcomponent_email_id));
            tvDisclaimer.setText(getString(R.string.fuelcomponent_disclaimer));
        } else {
            tvCumminsService.setText(getString(R.string.cummins_service));

            tvLocationsNear.setText(getString(R.string.locations_near_you));

            ivContactCummins.setImageDrawable(getResources().getDrawable(R.drawable.ic_call_white_48dp));
            tvContactCummins.setText(getString(R.string.contact_cummins));
            tvContactCumminsChild.setText(getString(R.string.email_or_call));

            tvDisclaimer.setText(getString(R.string.disclaimer));
        }
    }


    /**
     * Styles the banner for shutdown (red, stop icon, light text styles) or derate (yellow, arrow
     * icon, dark text styles) and sets the body text. It also hides the top divider when that view
     * exists.
     */
    private void setDerateDetails(boolean isShutdown, String text) {
        if (dividerView != null) {
            dividerView.setVisibility(View.GONE);
        }
        if (isShutdown) {
            rlDerateNotice.setBackgroundColor(ContextCompat.getColor(mContext, R.color.derate_red));
            ivDerate.setImageResource(R.drawable.stop_white);
            tvDerateBody.setTextAppearance(mContext, R.style.Text_Tertiary_Normal);
            tvDerateTitle.setTextAppearance(mContext, R.style.Text_Tertiary_Large_SingleLine);
            tvDerateTitle.setText(mContext.getString(R.string.shutdown_notice));
        } else {
            rlDerateNotice.setBackgroundColor(ContextCompat.getColor(mContext, R.color.derate_yellow));
            ivDerate.setImageResource(R.drawable.derate_arrow);
            tvDerateBody.setTextAppearance(mContext, R.style.Text_Black_Normal);
            tvDerateTitle.setTextAppearance(mContext, R.style.Text_Black_Large_SingleLine);
            tvDerateTitle.setText(mContext.getString(R.string.derate_notice));
        }
        tvDerateBody.setText(text);
    }

    /**
     * Fills the secondary banner row with the service icon and the three derate lines joined by
     * newlines, the same way for shutdown and derate. A missing line appears as "null" because the
     * strings are concatenated directly.
     */
    private void setDerateSubDetails(boolean isShutdown) {

        ivDerateSub.setImageResource(R.drawable.service_now_tab);
        tvDerateTitleSub.setText(engineSeverityInfoBean.getSevereDerate1() + "\n" +
                engineSeverityInfoBean.getSevereDerate2() + "\n" +
                engineSeverityInfoBean.getSevereDerate3());
    }

    /**
     * Fills the header from the equipment and engine beans. Nothing is written without equipment,
     * and the engine block (icon, serial, model and contact texts) needs the engine as well. The
     * icon resource from ReportUtils is set first and then passed to ImageLoader along with the
     * image URL when one exists.
     */
    private void setEngineData() {
        if (equipmentBean != null) {
            tvEquipmentName.setText(equipmentBean.getEquipmentId());

            tvEngineName.setText(getString(R.string.fault_details));
            if (engineBean != null) {
                // componentType is overwritten here from the engine, so the "1" default survives
                // only when no engine was passed.
                componentType = engineBean.getComponentType();
                int res = ReportUtils.getEngineIconRes(componentType);
                ivEquipmentImage.setImageResource(res);
                if (engineBean.getEngineSerialNumber() != null) {
                    tvESNExpand.setText(engineBean.getEngineSerialNumber());
                }
                if (equipmentBean.getVin() != null) {
                    tvVINExpand.setText(equipmentBean.getVin());
                }
                if (isFuelComponent) {
                    tvESN.setText(getString(R.string.fuelcomponent_number));
                    tvEngineModel.setText(getString(R.string.fuelcomponent_model));

                } else {
                    tvESN.setText(getString(R.string.engine_serial_number));
                    tvEngineModel.setText(getString(R.string.engine_model));
                }
                if(ReportUtils.isNotBlank(equipmentBean.getImageUrl())) {
                    ImageLoader imageLoader = new ImageLoader(mContext);
                    imageLoader.load(equipmentBean.getImageUrl(), ivEquipmentImage, res, true);
                }
                if (engineBean.getServiceModelName() != null)
                    tvEngineModelExpand.setText(engineBean.getServiceModelName());
                if (tvEquipmentIdExpand != null) {
                    tvEquipmentIdExpand.setText(equipmentBean.getEquipmentId());
                }
                setContactDetails(componentType);
            }
        }
    }


    /**
     * Used when no fault group came in the arguments. It shows the top error with only the
     * no-results title and empty paragraphs.
     */
    private void showNoDataFetched() {
        showOrHideTopError(mContext, true,
                mContext.getString(R.string.no_results_found), "", "", "");
    }

    /**
     * Packs the four beans under the same keys onCreateView reads and opens WebViewFragment as a
     * dialog with them. It is reached from the share row and from a granted permission result.
     */
    private void showPdfShareScreen() {

        Bundle bun = new Bundle();
        bun.putSerializable("diagnostics_summary_parent_bean", diagnosticsSummaryParentBean);
        bun.putSerializable("engine_bean", engineBean);
        bun.putSerializable("summary_parent_bean", faultParentBean);
        bun.putSerializable("equipment_bean",equipmentBean);

        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(bun);
        webViewFragment.show(getFragmentManager(), "");

    }

    /**
     * The order matters: arguments are read first, views bound next, the header filled, and only
     * then the fault sections, because each step reads fields set by the one before.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Creating diagnostics detail view with activiy main layout
        View detailsView = inflater.inflate(R.layout.diagnostics_details, container, false);
        View view = getCompleteView(detailsView);

        // Setting the equipment,engine and summary parent beans based on passed values from summary fragment
        if (getArguments() != null) {
            equipmentBean = (Equipment) getArguments().getSerializable("equipment_bean");
            engineBean = (Engine) getArguments().getSerializable("engine_bean");
            // isFuelComponent is fixed here, before any view binding, because setEngineData and
            // populateData branch on it.
            isFuelComponent = "2".equals(engineBean.getComponentType());
            faultParentBean = (FaultGroup) getArguments().getSerializable("summary_parent_bean");
            diagnosticsSummaryParentBean = (EquipmentDetail) getArguments().getSerializable("diagnostics_summary_parent_bean");
            // Severity info is taken only when the equipment detail exists, so the banner logic in
            // populateData is skipped otherwise.
            if (diagnosticsSummaryParentBean != null) {
                engineSeverityInfoBean = diagnosticsSummaryParentBean.getEngineSeverityInfo();
            }
        }

        initialiseViewElements(view);

        setEngineData();

        if (faultParentBean != null) {
            populateData();
            // The no-network error is shown only after data has been populated, and never in demo
            // mode.
            if (!ReportUtils.isDemoMode() && !DeviceUtils.isNetworkConnected(mContext)) {
                showOrHideTopError(mContext, true, mContext.getString(R.string.no_network),
                        mContext.getString(R.string.no_network_para1),
                        mContext.getString(R.string.no_network_para2),
                        mContext.getString(R.string.no_network_message));
            }
        } else {
            showNoDataFetched();
        }

        if (!ReportUtils.isDemoMode()) {
            boolean isNewAPIReqdBasedOnLocal; // comparing the shared pref country code and preferred country

            // The request is skipped when a number is cached and the cached locale matches the
            // device country. For example, a cached "US" and a device country "us" match
            // case-insensitively, so no call is made.
            if (ReportUtils.isNotBlank(PreferenceStore.getStringOrEmpty("cumminsCareNumber"))
                    && ReportUtils.getLocaleCountry(mContext).equalsIgnoreCase(
                    PreferenceStore.getStringOrEmpty("cumminsCareLocale")))
                isNewAPIReqdBasedOnLocal = false;
            else
                isNewAPIReqdBasedOnLocal = true;

            if (isNewAPIReqdBasedOnLocal) // call API
                fetchData(true);
        }

        return view;
    }

    /**
     * Starts an asynchronous request to the care controller with the readFromDb flag and the
     * device language, and the result arrives in mCallBackListener. onCreateView always passes
     * true.
     */
    private void fetchData(boolean readFromDb) {

        ServiceRequest serviceRequest = new ServiceRequest(mContext, CumminsCareController.GET_CUMMINS_CARE_DETAILS, new Object[]{readFromDb, ReportUtils.getLocaleLanguage(mContext)}, mCallBackListener);
        ServiceExecutor.executeAsync(serviceRequest, CumminsCareController.class);

    }

    /**
     * Caches the fetched support country so later screens can skip the request. The country code
     * becomes the stored locale. The stored number is the toll-free phone word when a toll-free
     * number exists, and otherwise the direct-dial word. A null response changes nothing.
     */
    private ServiceCallback mCallBackListener = new ServiceCallback() {

        @Override
        public void onSuccess(ServiceResponse response) {
            if (response != null) {
                final SupportCountry responseBean = (SupportCountry) response.getData();

                PreferenceStore.putString("cumminsCareLocale", responseBean.getCountryCode()); // Overwriting locale with the locale that has been fetched
                PreferenceStore.putString("cumminsCareNumber", ReportUtils.isNotBlank(responseBean.getTollFreePhoneNumber()) ? responseBean.getTollFreePhoneWord() : responseBean.getDirectDialPhoneWord());
            }
        }
    };

    /**
     * Only request code 200 is handled. A granted first result reopens the share flow, and a
     * denial or an empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 200:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showPdfShareScreen();
                }
                break;
        }
    }

    /**
     * Each time the fragment is destroyed, the cached image and PDF folders are cleared. trimCache
     * already logs its own errors, and the outer catch logs anything that still escapes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            trimCache(mContext);
        } catch (Exception e) {
            ReportUtils.logMessagePair("MCD", e.getMessage());
        }
    }
}
