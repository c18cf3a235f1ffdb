/*
 * Static helpers for the diagnostics app. buildReportHtml assembles an HTML fault report by string
 * concatenation, using buildFaultTableHeader, buildHtmlRow and escapeHtml for its pieces. The
 * status helpers turn status codes ("1" to "5", with "0" for inactive) into labels, colors, icons
 * and filter lists. Session helpers share state through PreferenceStore, where several keys are
 * prefixed with the stored "unameupdated" user name; logout clears the database first, then
 * restartToLogin wipes those preferences and relaunches login. One static Toast is reused by every
 * toast call, and the remaining methods wrap intents, keyboard, locale, resources, a
 * byte-shuffling routine and a version comparator.
 */
package com.draravel.connecteddiagnostics.util;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.core.BaseActivity;
import com.draravel.connecteddiagnostics.crypto.EncryptionHelper;
import com.draravel.connecteddiagnostics.data.base.DatabaseManager;
import com.draravel.connecteddiagnostics.model.Engine;
import com.draravel.connecteddiagnostics.model.EngineSeverity;
import com.draravel.connecteddiagnostics.model.Equipment;
import com.draravel.connecteddiagnostics.model.EquipmentDetail;
import com.draravel.connecteddiagnostics.model.ErrorInfo;
import com.draravel.connecteddiagnostics.model.FaultDetails;
import com.draravel.connecteddiagnostics.model.FaultGroup;
import com.draravel.connecteddiagnostics.model.RelatedFault;
import com.draravel.connecteddiagnostics.model.ResponseStatus;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.session.CustomerListLoader;
import com.draravel.connecteddiagnostics.session.SessionUtils;
import com.draravel.connecteddiagnostics.ui.IntermediateLoginActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReportUtils {

    /**
     * Shared Toast, created by the first showToastWithDuration call with that call's context and
     * reused afterwards, so a new message replaces the text of the one on screen instead of
     * queuing a second toast.
     */
    private static Toast toast;

    /**
     * Converts density-independent pixels to pixels with the context's display metrics; for
     * example 16 dip at a density of 2.0 gives 32.0 pixels.
     */
    public static float dipToPixels(Context applicationContext, int dipValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, applicationContext.getResources().getDisplayMetrics());
    }


    /**
     * Returns the decrypted per-user "setOnlyOnce" value, read from the key formed by appending
     * "setOnlyOnce" to the stored user name; in demo mode a fixed literal is returned and the
     * stored key is not read.
     */
    public static String getSetOnlyOnceValue() {
        // Demo mode uses a fixed value
        String userName = PreferenceStore.getStringOrEmpty("unameupdated");
        String result = "";
        if (isDemoMode()) return "157";
        if (PreferenceStore.getStringOrEmpty(userName + "setOnlyOnce") != null) {
            result = EncryptionHelper.decryptForStorage(PreferenceStore.getStringOrEmpty(userName + "setOnlyOnce"));
        }
        return result;
    }

    /**
     * Builds a complete HTML document for one fault group of the given equipment and engine.
     * Component type "2" switches to a two-logo header with alternate ESN and model labels, the
     * alternate derate text and a different closing section. engine is read before the null check
     * on faultItem, so it must be non-null even when the method returns "" for a missing fault
     * group; equipment, detail, engineSeverity and the primary fault info are also dereferenced
     * without checks.
     */
    public static String buildReportHtml(Context context, EngineSeverity engineSeverity, EquipmentDetail detail, FaultGroup faultItem, Equipment equipment, Engine engine) {

        // Computed once and used for the derate text, the header variant and the closing variant,
        // so the three always agree.
        boolean showFuelComp = "2".equals(engine.getComponentType());
        if (faultItem == null) {
            return "";
        }
        String headerContent = "<div><h3>" + context.getString(R.string.cd_report_connected_diagnostics_text) + "</h3>";
        String pageContent = " <p>" + context.getString(R.string.cd_report_dear_customer_text) + "<br>\n            <br>";
        String recentFlt = " <b>" + context.getString(R.string.cd_report_recent_fault_statement_text) + "</b></p>";
        // Label cells for the equipment table; each opens a row, and the matching value cell built
        // below closes it with </tr>.
        String esnContent = "<tr><td style=\"padding-left:22.5pt\">" + context.getString(R.string.cd_report_esn_text) + "</td>";
        String oemVinText = "<tr><td style=\"padding-left:22.5pt\">" + context.getString(R.string.cd_report_oem_vin_equip_id_text) + "</td>";
        String equipmentIDText = "<tr><td style=\"padding-left:22.5pt\">" + context.getString(R.string.cd_report_cust_equip_id_text) + "</td>\n";
        String engineModelText = "<tr><td style=\"padding-left:22.5pt\">" + context.getString(R.string.cd_report_engine_model_text) + "</td>";
        // Agility logic
        String AgilitEsnText = "<tr><td style=\"padding-left:22.5pt\">" + context.getString(R.string.cd_report_esnAgility_text) + "</td>";
        String AgilityModelText = "<tr><td style=\"padding-left:22.5pt\">" + context.getString(R.string.cd_report_Agility_model_text) + "</td>";

        // Value cells exist only for non-blank fields and are encoded through escapeHtml; for a
        // blank field the string stays "" and that row carries only its label cell.
        String engineSerialData = "";
        if (ReportUtils.isNotBlank(engine.getEngineSerialNumber())) {
            engineSerialData = "<td style=padding-left:15pt>" + escapeHtml(engine.getEngineSerialNumber()) + "</td></tr>";
        }
        String vinData = "";
        if (ReportUtils.isNotBlank(equipment.getVin())) {
            vinData = "<td style=padding-left:15pt>" + escapeHtml(equipment.getVin()) + "</td></tr>";
        }
        String equipmentIdData = "";
        if (ReportUtils.isNotBlank(equipment.getEquipmentId())) {
            equipmentIdData = "<td style=\"padding-left:15pt\">" + escapeHtml(equipment.getEquipmentId()) + "</td></tr>";
        }
        String componentModelNameData = "";
        if (ReportUtils.isNotBlank(engine.getServiceModelName())) {
            // This cell also carries the closing tbody and table tags of the equipment table, so
            // that closing markup is emitted only when the service model name is present.
            componentModelNameData = "<td style=padding-left:15pt>" + escapeHtml(engine.getServiceModelName()) + "</td></tr></tbody></table>";
        }
        String recomAction = "<p class=\"x_MsoNormal\"><br>\n" +
                "<b>" + context.getString(R.string.cd_report_recommended_action_text) + "</b></p>\n";
        // The fleet-manager instruction is appended as given, without escapeHtml, so markup inside
        // it is rendered; a blank instruction leaves only the heading.
        if (ReportUtils.isNotBlank(engineSeverity.getSevereInstrnToFleetManager())) {
            recomAction = recomAction + "<p class=\"x_MsoNormal\" style=\"margin-left:22.5pt\">" + engineSeverity.getSevereInstrnToFleetManager() + "</p>";
        }
        String faultInfo = "<p class=\"x_MsoNormal\"><b>" + context.getString(R.string.cd_report_fault_code_info_text) + "</b></p>\n";
        // The header's five columns (code, SPN, FMI, timestamp, description) fix the cell order
        // used by the primary row here and by every related-fault row below.
        String faultInfoHeader = buildFaultTableHeader(context, true);
        FaultDetails primaryFault = faultItem.getPrimaryFaultInfo();
        // Each primary-fault cell writes an empty paragraph for a blank field and only escapes
        // non-blank values.
        String primaryFaultRows = faultInfoHeader + "<tr>" +
                "<td width=100px style=\"border: 1px solid black;padding:.75pt 5pt .75pt 5pt;\">" +
                "<p class=\"x_MsoNormal\">" +
                (!ReportUtils.isNotBlank(primaryFault.getFaultCode()) ? "" : escapeHtml(primaryFault.getFaultCode())) +
                "</p></td>";
        primaryFaultRows = primaryFaultRows + "<td style=\"border: 1px solid black;padding:.75pt 5pt .75pt 5pt;\">" +
                "<p class=\"x_MsoNormal\">" + (!isNotBlank(primaryFault.getSpn()) ? "" : escapeHtml(primaryFault.getSpn())) + "" +
                "</p></td>";
        primaryFaultRows = primaryFaultRows + "<td style=\"border: 1px solid black;padding:.75pt 5pt .75pt 5pt;\">" +
                "<p class=\"x_MsoNormal\">" + (!isNotBlank(primaryFault.getFmi()) ? "" : escapeHtml(primaryFault.getFmi())) +
                "</p></td>";
        // The occurrence time is stored as "yyyy-MM-dd HH:mm:ss" and is converted to local time by
        // DateUtils before it is written.
        primaryFaultRows = primaryFaultRows + "<td width=150px style=\"border: 1px solid black;padding:.75pt 5pt .75pt 5pt; \">" +
                "<p class=\"x_MsoNormal\">" + (isNotBlank(primaryFault.getOccurrenceDateTime()) ? DateUtils.convertToLocalTime(context, primaryFault.getOccurrenceDateTime(), "yyyy-MM-dd HH:mm:ss") : "") +
                "</p></td>";
        primaryFaultRows = primaryFaultRows + "<td style=\"border: 1px solid black;padding:.75pt 5pt .75pt 5pt;\">" +
                "<p class=\"x_MsoNormal\">" + (isNotBlank(primaryFault.getFaultCodeDescription()) ? escapeHtml(primaryFault.getFaultCodeDescription()) : "") + "</p></td></tr>";

        // One cell spanning all five columns holds the related-fault sentence, the derate text and
        // the overall-status note; it sits between the primary row and the related rows.
        String recommendedActionDerateInfo = "<td style=\"border: 1px solid black ;padding:.75pt 5pt .75pt 5pt;\" colspan=\"5\" cellpadding=2>" +
                "<p class=\"x_MsoNormal\">";

        // With two or more related faults the sentence names only the primary code; with exactly
        // one it names that related code and then the primary code; a null or empty list adds no
        // sentence. For example, two related faults under primary code 1234 format the
        // multiple-fault template with "1234".
        if (faultItem.getRelatedFaultsInfo() != null) {
            if (faultItem.getRelatedFaultsInfo().size() > 1) {
                //multiple related fault
                recommendedActionDerateInfo = recommendedActionDerateInfo + String.format(context.getString(R.string.cd_report_text_multiple_related_fault), escapeHtml(primaryFault.getFaultCode())) + "<br>";
            } else if (faultItem.getRelatedFaultsInfo().size() == 1) {

                //single related fault
                recommendedActionDerateInfo = recommendedActionDerateInfo + String.format(context.getString(R.string.cd_report_text_single_related_fault), escapeHtml(faultItem.getRelatedFaultsInfo().get(0).getFaultCode()), escapeHtml(primaryFault.getFaultCode())) + "<br>";
            }
        }


        // The derate text resource is chosen by showFuelComp; the italic overall-status note is
        // always appended before the cell and row are closed.
        recommendedActionDerateInfo = recommendedActionDerateInfo + context.getString(showFuelComp ? R.string.cd_report_recommended_action_derate_info_text_fuel_comp : R.string.cd_report_recommended_action_derate_info_text) +
                "<i>" + context.getString(R.string.cd_report_overall_equipment_status_text) + "</i></p></td></tr>";

        String relatedFaultInfo = "";
        // Related-fault rows appear only for a non-empty list and follow the same five-column
        // layout as the primary row, each with its own time conversion.
        if (!isNullOrEmpty(faultItem.getRelatedFaultsInfo())) {
            relatedFaultInfo = buildFaultTableHeader(context, false);

            for (RelatedFault fltDetail : faultItem.getRelatedFaultsInfo()) {
                relatedFaultInfo += "<tr>" +
                        "<td width=100px style=\"border: 1px solid black;padding:.75pt 5pt .75pt 5pt; \">" +
                        "<p class=\"x_MsoNormal\">" + escapeHtml(fltDetail.getFaultCode()) + "</p></td>";
                relatedFaultInfo += "<td style=\"border: 1px solid black;padding:.75pt 5pt .75pt 5pt; \">" +
                        "<p class=\"x_MsoNormal\">" + escapeHtml(fltDetail.getSpn()) + "</p></td>";
                relatedFaultInfo += "<td style=\"border: 1px solid black;padding:.75pt 5pt .75pt 5pt; \">" +
                        "<p class=\"x_MsoNormal\">" + escapeHtml(fltDetail.getFmi()) + "</p></td>";
                relatedFaultInfo += "<td width=150px style=\"border: 1px solid black;padding:.75pt 5pt .75pt 5pt; \">" +
                        "<p class=\"x_MsoNormal\">" + DateUtils.convertToLocalTime(context, fltDetail.getOccurrenceDateTime(), "yyyy-MM-dd HH:mm:ss") + "</p></td>";
                relatedFaultInfo += "<td style=\"border: 1px solid black;padding:.75pt 5pt .75pt 5pt; \">" +
                        "<p class=\"x_MsoNormal\">" + escapeHtml(fltDetail.getFaultCodeDescription()) + "</p></td></tr>";

            }
        }
        String suggestedRootCause = "<p class=\"x_MsoNormal\"><br><b>" + context.getString(R.string.cd_report_suggested_root_causes_text) + "</b></p>\n";
        // Suggestions come from the primary fault's four numbered cause fields; when all four are
        // blank, the general suggestion text replaces the cause table.
        boolean areSuggestionsEmpty = !isNotBlank(primaryFault.getFaultRootCause1()) && !isNotBlank(primaryFault.getFaultRootCause2()) && !isNotBlank(primaryFault.getFaultRootCause3()) && !isNotBlank(primaryFault.getFaultRootCause4());
        if (areSuggestionsEmpty) {
            // Adding general suggested root causes if other individual systems doesn't have suggested root causes.
            suggestedRootCause += "<p style=\"margin-left:22.5pt\"  class=\"x_MsoNormal\">" +
                    context.getString(R.string.suggested_cause_general) + "</p>";
        } else {
            //Creating Table for Root Cause component probabilities
            boolean hasComponentProbabilities = isNotBlank(primaryFault.getFaultLikelihood1()) || isNotBlank(primaryFault.getFaultLikelihood2()) || isNotBlank(primaryFault.getFaultLikelihood3()) || isNotBlank(primaryFault.getFaultLikelihood4());
            // The two-column heading is added only if at least one of the four likelihoods is
            // non-blank, while rows are still added for every non-blank cause; buildHtmlRow
            // decides per row whether a probability cell appears.
            if (hasComponentProbabilities) {
                suggestedRootCause += "<div style=\"margin-left:22.5pt\"><table border=\"0\" cellpadding=\"0\" class=\"MsoNormalTable\"><tbody>"
                        + "<tr><td style=\"padding:.75pt .75pt .75pt .75pt\"><p class=\"MsoNormal\"><b><u>" + context.getString(R.string.cd_report_component_system_text) + "</u></b></p></td>"
                        + "<td style=\"padding-left:15pt\"><p class=\"MsoNormal\"><b><u>" + context.getString(R.string.cd_report_probability_text) + "</u></b></p></td></tr>";
            }

            if (isNotBlank(faultItem.getPrimaryFaultInfo().getFaultRootCause1())) {
                suggestedRootCause += buildHtmlRow(primaryFault.getFaultRootCause1(), primaryFault.getFaultLikelihood1());
            }
            if (isNotBlank(faultItem.getPrimaryFaultInfo().getFaultRootCause2())) {
                suggestedRootCause += buildHtmlRow(primaryFault.getFaultRootCause2(), primaryFault.getFaultLikelihood2());
            }
            if (isNotBlank(faultItem.getPrimaryFaultInfo().getFaultRootCause3())) {
                suggestedRootCause += buildHtmlRow(primaryFault.getFaultRootCause3(), primaryFault.getFaultLikelihood3());
            }
            if (isNotBlank(faultItem.getPrimaryFaultInfo().getFaultRootCause4())) {
                suggestedRootCause += buildHtmlRow(primaryFault.getFaultRootCause4(), primaryFault.getFaultLikelihood4());
            }
        }
        // These closing tags are appended in every branch, including the branch that shows only
        // the general text.
        suggestedRootCause += "</tbody></table></div>";

        String derateAnalysis = "";
        // Derate details come from detail's severity info rather than the engineSeverity argument,
        // and appear only when the shutdown or derate flag is the string "true" in any case:
        // "TRUE" counts, "1" does not.
        if ("true".equalsIgnoreCase(detail.getEngineSeverityInfo().getShutDownFlag()) || "true".equalsIgnoreCase(detail.getEngineSeverityInfo().getDerateFlag())) {
            String engineStatus = context.getString(R.string.derate_info) + context.getString(R.string.derate_info1);
            derateAnalysis = "<p  style=\"margin-left:22.5pt\" class=\"x_MsoNormal\"><br>\n" + engineStatus + "<br>\n";
            // Each of the three derate lines becomes a list item only if it is non-blank, and the
            // shutdown description follows in its own indented block; these texts are inserted
            // without escaping.
            if (isNotBlank(detail.getEngineSeverityInfo().getSevereDerate1())) {
                derateAnalysis = derateAnalysis + "<li style=\"margin-left:22.5pt\">" + detail.getEngineSeverityInfo().getSevereDerate1() + "</li>";
            }
            if (isNotBlank(detail.getEngineSeverityInfo().getSevereDerate2())) {
                derateAnalysis = derateAnalysis + "<li style=\"margin-left:22.5pt\"> " + detail.getEngineSeverityInfo().getSevereDerate2() + "</li>";
            }
            if (isNotBlank(detail.getEngineSeverityInfo().getSevereDerate3())) {
                derateAnalysis = derateAnalysis + "<li style=\"margin-left:22.5pt\">" + detail.getEngineSeverityInfo().getSevereDerate3() + "</li>";
            }
            if (isNotBlank(detail.getEngineSeverityInfo().getSevereShutDownDescription())) {
                derateAnalysis = derateAnalysis + "<br><div style=\"margin-left:22.5pt\">" + detail.getEngineSeverityInfo().getSevereShutDownDescription() + "</div><br>";
            }
        }
        String equipServiceLocText = "<p><b>" + context.getString(R.string.cd_report_equip_service_locations_text) + "</b></p>";
        String htmlContent1 = "<div style=\"margin-left:22.5pt\">" + context.getString(R.string.cd_report_at_time_of_service_text) + "</div>";
        // Agility
        String htmlContentAgility1 = "<div style=\"margin-left:22.5pt\">" + context.getString(R.string.cd_report_Agility_at_time_of_service_text) + "</div>";
        String htmlContent2 = "<p style=\"margin-left:22.5pt\" class=\"x_MsoNormal\">" + context.getString(R.string.contact_cummins_pdf);
        // The stored care-number preference wins when it is non-blank; clearSessionPrefs empties
        // it, so after logout the default number resource is used until a number is stored again.
        String cumminsCarePhoneNo = isNotBlank(PreferenceStore.getStringOrEmpty("cumminsCareNumber")) ? PreferenceStore.getStringOrEmpty("cumminsCareNumber") : context.getString(R.string.toll_free_number);
        htmlContent2 = htmlContent2 + (cumminsCarePhoneNo + context.getString(R.string.contact_cummins_pdf1) + "<br>");

        // Agility
        String htmlContent2Agility = "<p style=\"margin-left:22.5pt\" class=\"x_MsoNormal\">" + context.getString(R.string.contact_Agility_cummins_pdf) + "</p>";

        String htmlContent3 = "<p>" + "<br>" +
                context.getString(R.string.cd_report_thank_you_text) + "<br><br>" +
                context.getString(R.string.cd_report_cummins_care_text) + "<br>" +
                context.getString(R.string.cd_report_connected_diagnostics_text) +
                "</p>";

        // Agility
        String htmlContent3Agility = "<p>" + "<br> <br>" +
                context.getString(R.string.cd_report_Agility_thank_you_text) + "</p>" +
                "<div style=\"float: left; \">" + context.getString(R.string.cd_report_cummins_care_text) + "<br>" +
                context.getString(R.string.cd_report_connected_diagnostics_text) + "<br></div>" +
                "<div style=\"float: right; \">" + context.getString(R.string.cd_report_cummins_care_Agility_text) + "<br><br><a href='partner-site.example')>partner-site.example</a></div> ";

        // Fuel component header with both logos
        String htmlContent = "<!DOCTYPE> <html><head>\n" +
                "            <meta http-equiv=\"Content-Type\" content=\"text/html; charset=us-ascii\"></head>" +
                "<body style=\"margin: 10pt\"><div dir=\"auto\"><div><br>" +
                "<img src=\"file:///android_asset/cumminslogo.png\" alt=\"CumminsLogo\" >" +
                "<img src=\"file:///android_asset/Agility_logo.jpg\" alt=\"AgilityLogo\" style=\"width:200px;height:83px;float:right;margin-top:-14px;margin-right:20px;\">"
                + headerContent + pageContent + recentFlt + "" +
                "<table cellpadding=1 class=MsoNormalTable><tbody>" + equipmentIDText + equipmentIdData + AgilitEsnText +
                engineSerialData + oemVinText + vinData + AgilityModelText + componentModelNameData;

        // For any component type other than "2", the two-logo header built above is replaced by
        // the single-logo header. Both variants share the same label and value cells and the same
        // table opening, and differ only in logos and the ESN and model labels.
        if (!showFuelComp) {
            // Engine header with the single logo
            htmlContent = "<!DOCTYPE> <html><head>\n" +
                    "            <meta http-equiv=\"Content-Type\" content=\"text/html; charset=us-ascii\"></head>" +
                    "<body style=\"margin: 10pt\"><div dir=\"auto\"><div><br>" +
                    "<img src=\"file:///android_asset/cumminslogo.png\" alt=\"CumminsLogo\">"
                    + headerContent + pageContent + recentFlt + "" +
                    "<table cellpadding=1 class=MsoNormalTable><tbody>" + equipmentIDText + equipmentIdData + esnContent +
                    engineSerialData + oemVinText + vinData + engineModelText + componentModelNameData;

        }

        // After the equipment table comes the recommended action, the fault table (primary row,
        // summary cell, related rows), the root causes and then the derate analysis, which is
        // empty unless a flag was set.
        htmlContent = htmlContent + recomAction + faultInfo + "<div style=\"margin-left:22.5pt\"><table style=\"border: 1px solid black \" " +
                "cellpadding=\"1\" class=\"x_MsoNormalTable\"><tbody>" + primaryFaultRows + recommendedActionDerateInfo + relatedFaultInfo + "</tbody></table></div>" + suggestedRootCause + derateAnalysis;
        // Agility logic
        if (showFuelComp) {
            // Type "2" reports end with the alternate service-location, contact and sign-off
            // blocks; other types use blocks that include the care phone number chosen above.
            htmlContent = htmlContent + equipServiceLocText + htmlContent2Agility + htmlContentAgility1 + htmlContent3Agility + "</body></html>";
        } else {
            htmlContent = htmlContent + equipServiceLocText + htmlContent1 + htmlContent2 + htmlContent3 + "</body></html>";
        }

        return htmlContent;
    }

    /**
     * Passes null through unchanged; otherwise TextUtils.htmlEncode replaces HTML-special
     * characters such as <, > and & with entities.
     */
    private static String escapeHtml(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * Builds a comma-separated label list for the statuses present, always in the order stop now,
     * service now, service soon, information, ok, whatever order the input has. Each match appends
     * " label,", and the final substring drops the leading space and trailing comma, so ["3","1"]
     * gives "stop-now label, service-soon label". An empty or unmatched list gives "".
     */
    public static String describeStatuses(Context context, ArrayList<String> statuses) {
        StringBuffer statusesDescription = new StringBuffer();
        if (statuses.contains("1")) {
            statusesDescription.append(" ").append(context.getString(R.string.stop_now)).append(",");
        }
        if (statuses.contains("2")) {
            statusesDescription.append(" ").append(context.getString(R.string.service_now)).append(",");
        }
        if (statuses.contains("3")) {
            statusesDescription.append(" ").append(context.getString(R.string.service_soon)).append(",");
        }
        if (statuses.contains("4")) {
            statusesDescription.append(" ").append(context.getString(R.string.information)).append(",");
        }
        if (statuses.contains("5")) {
            statusesDescription.append(" ").append(context.getString(R.string.ok)).append(",");
        }
        String statusDesc = statusesDescription.toString();
        // A comma is present only if at least one label was appended, which guarantees the string
        // is long enough for substring(1, length - 1).
        if (statusDesc.contains(",")) {
            statusDesc = statusDesc.substring(1, statusDesc.length() - 1);
        }
        return statusDesc;

    }

    /**
     * Returns one header row whose first column title depends on isPrimary; the SPN and FMI titles
     * are literal, and the others come from string resources.
     */
    public static String buildFaultTableHeader(Context context, boolean isPrimary) {
        String fltTableHeader = "";
        fltTableHeader += "<tr>" + "<td  width=100px style=\"border: 1px solid black; padding:.75pt 5pt .75pt 5pt;\"><p><b>" +
                (isPrimary ?
                        context.getString(R.string.primary_fc)
                        : context.getString(R.string.related_fc))
                + "</b></p></td>";
        fltTableHeader += "<td style=\"border: 1px solid black;padding:.75pt 5pt .75pt 5pt;\"><p><b>SPN</b></p></td>";
        fltTableHeader += "<td style=\"border: 1px solid black; padding:.75pt 5pt .75pt 5pt;\"><p><b>FMI</b></p></td>";
        fltTableHeader += "<td width=150px style=\"border: 1px solid black ;padding:.75pt 5pt .75pt 5pt;\"><p><b>" + context.getString(R.string.timestamp) + "</b></p></td>";
        fltTableHeader += " <td style=\"border: 1px solid black ;padding:.75pt 5pt .75pt 5pt; \"><p><b>" + context.getString(R.string.description_label) + "</b></p></td></tr>";

        return fltTableHeader;
    }

    /**
     * Adds six strings through parseIntSafe, so blank or non-numeric values count as 0; for
     * example "3", "", "x", "4", null and "1" give "8". The int sum wraps around if it passes
     * Integer.MAX_VALUE.
     */
    public static String sumIntegers(String value1, String value2, String value3, String value4, String value5, String value6) {
        int sum = parseIntSafe(value1) +
                parseIntSafe(value2) +
                parseIntSafe(value3) +
                parseIntSafe(value4) +
                parseIntSafe(value5) +
                parseIntSafe(value6);
        String sumStr = "0";
        try {
            sumStr = String.valueOf(sum);
        } catch (Exception e) {

        }
        return sumStr;
    }

    /**
     * Sorts each equipment's engine list in place by serial number, ignoring case. Null entries
     * and lists with fewer than two engines are skipped, and the same list object is returned,
     * null included. Every engine in a list that gets sorted needs a non-null serial number,
     * because NameComparator calls compareToIgnoreCase on it.
     */
    public static ArrayList<Equipment> sortEquipmentsByName(ArrayList<Equipment> list) {
        if (!isNullOrEmpty(list)) {
            NameComparator comparator = new NameComparator();

            for (Equipment equipment : list) {
                if (equipment != null && equipment.getEngineList() != null && equipment.getEngineList().size() > 1) {
                    Collections.sort(equipment.getEngineList(), comparator);
                }
            }

        }
        return list;
    }

    /**
     * True only when a TelephonyManager exists and reports SIM_STATE_READY.
     */
    private static boolean isSimReady(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return null != telMgr && telMgr.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Opens the dialer with the number filled in; ACTION_DIAL does not place the call. Without a
     * ready SIM, the no-phone toast is shown instead.
     */
    public static void dialPhone(Context context, String phone) {
        if (isSimReady(context)) {
            Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
            context.startActivity(dialIntent);
        } else {
            showToast(context, context.getString(R.string.no_phone_available));

        }
    }

    /**
     * Starts an ACTION_VIEW intent for the parsed URL; if no installed app handles it,
     * startActivity throws ActivityNotFoundException, which is not caught here.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);

    }

    /**
     * A mailto ACTION_SENDTO intent limits handlers to email apps, and the chooser, titled with
     * the send-via string, lets the user pick one on each call.
     */
    public static void sendEmail(Context context, String emailAddress, String subject, String body) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailAddress, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.send_via)));
    }

    /**
     * Raw Comparator used by sortEquipmentsByName; both arguments are cast to Engine, so elements
     * of any other type throw ClassCastException.
     */
    public static class NameComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareByName((Engine) o1, (Engine) o2);
        }

        public int compareByName(Engine engine1, Engine engine2) {
            return engine1.getEngineSerialNumber().compareToIgnoreCase(engine2.getEngineSerialNumber());
        }
    }

    /**
     * Same pattern as describeStatuses for the active ("1") and inactive ("0") filters, always
     * listing active first; for example ["0","1"] gives "active label, inactive label".
     */
    public static String describeSearchFilters(Context context, ArrayList<String> activeStatusFilter) {
        StringBuffer statusesDescription = new StringBuffer();
        if (activeStatusFilter.contains("1")) {
            statusesDescription.append(" ").append(context.getString(R.string.active_search_filter)).append(",");
        }
        if (activeStatusFilter.contains("0")) {
            statusesDescription.append(" ").append(context.getString(R.string.inactive_search_filter)).append(",");
        }
        String statusDesc = statusesDescription.toString();
        if (statusDesc.contains(",")) {
            statusDesc = statusDesc.substring(1, statusDesc.length() - 1);
        }
        return statusDesc;
    }

    /**
     * Toggles the soft keyboard with SHOW_FORCED, so calling it while the keyboard is already
     * showing hides it.
     */
    public static void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Hides the soft keyboard belonging to the window that contains the given view.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * False for null, "" and whitespace-only text such as "  "; the trimming is only for the
     * check, and callers still get their text untrimmed.
     */
    public static boolean isNotBlank(String input) {
        return (input != null && (input.trim().length() > 0));
    }

    /**
     * Colors statusViewIndicator and sets statusView's text for a status code. Spaces are stripped
     * first, so "HEART BEAT" matches "HEARTBEAT", which is styled like "5". Active equipment ("1")
     * gets one color per known status. Inactive equipment ("0") gets gray for any status except
     * "0", which hides the indicator. Any other isActive value only makes statusView visible.
     */
    public static void applyStatusStyle(Context context, TextView statusView, String status, String isActive, ViewGroup statusViewIndicator) {
        if (status != null && status.contains(" ")) {
            status = status.replace(" ", "");
        }

        statusView.setVisibility(View.VISIBLE);

        if ("1".equals(isActive)) {
            statusViewIndicator.setVisibility(View.VISIBLE);
            if ("4".equalsIgnoreCase(status)) {
                statusView.setTextColor(ContextCompat.getColor(context, R.color.white));
                statusViewIndicator.setBackground(ContextCompat.getDrawable(context, R.color.blue_information_text));
                if (getStatusStringRes("4") == -1) {
                    return;
                }
                statusView.setText(getStatusStringRes("4"));
            } else if ("5".equalsIgnoreCase(status) || "HEARTBEAT".equalsIgnoreCase(status)) {
                statusViewIndicator.setBackground(ContextCompat.getDrawable(context, R.color.green_ok_text));
                statusView.setTextColor(ContextCompat.getColor(context, R.color.white));
                if (getStatusStringRes("5") == -1) {
                    return;
                }
                statusView.setText(getStatusStringRes("5"));
            } else if ("2".equalsIgnoreCase(status)) {
                statusViewIndicator.setBackground(ContextCompat.getDrawable(context, R.color.service_now_color));
                statusView.setTextColor(ContextCompat.getColor(context, R.color.white));
                if (getStatusStringRes("2") == -1) {
                    return;
                }
                statusView.setText(getStatusStringRes("2"));
            } else if ("3".equalsIgnoreCase(status)) {
                statusViewIndicator.setBackground(ContextCompat.getDrawable(context, R.color.derate_yellow));
                statusView.setTextColor(ContextCompat.getColor(context, R.color.black));
                if (getStatusStringRes("3") == -1) {
                    return;
                }
                statusView.setText(getStatusStringRes("3"));
            } else if ("1".equalsIgnoreCase(status)) {
                statusViewIndicator.setBackground(ContextCompat.getDrawable(context, R.color.red_stop_text));
                statusView.setTextColor(ContextCompat.getColor(context, R.color.white));
                if (getStatusStringRes("1") == -1) {
                    return;
                }
                statusView.setText(getStatusStringRes("1"));
            }

        } else if ("0".equals(isActive)) {

            if ("0".equals(status)) {
                statusViewIndicator.setVisibility(View.INVISIBLE);
            } else {
                statusViewIndicator.setVisibility(View.VISIBLE);
                statusViewIndicator.setBackground(ContextCompat.getDrawable(context, R.color.gray_inactive));
                statusView.setTextColor(ContextCompat.getColor(context, R.color.white));
                // Here the status can be any code, so an unknown one such as "7" gets the gray
                // background and white text but keeps whatever text statusView already had.
                if (getStatusStringRes(status) == -1) {
                    return;
                }
                statusView.setText(getStatusStringRes(status));
            }


        }

    }

    /**
     * Reacts to session error codes. 32, 36 and 43 send an analytics event and log out, but only
     * when the context is an Activity. 34 asks a BaseActivity to show its upgrade view. Other
     * codes and a null errorInfo are ignored.
     */
    public static void handleSessionCode(Context context, ErrorInfo errorInfo) {
        if (errorInfo != null) {
            switch (errorInfo.getCode()) {
                case 32:
                case 36:
                case 43:
                    if (context instanceof Activity) {
                        Analytics.sendEvent("SalesForce_Logout", "SalesForce", 1, "Only_Once_Selected");
                        logout(context);
                    }
                    break;

                case 34:
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).showUpgrade(true);
                    }

                    break;

            }
        }
    }

    /**
     * Acts only on a BaseActivity. Status 103 and 105 show the no-network and timeout views and
     * return early. Every other case, including a null response or status, ends at the
     * server-unavailable view; a 400 first shows its message as a toast.
     */
    public static void showNetworkError(Context context, ServiceResponse serviceResponse) {
        if (context instanceof BaseActivity) {

            if (serviceResponse != null) {
                ResponseStatus responseStatus = serviceResponse.getStatus();
                if (responseStatus != null) {
                    if (103 == responseStatus.getStatusCode()) {
                        ((BaseActivity) context).showErrorView(true, context.getString(R.string.no_network), context.getString(R.string.no_network_para1), context.getString(R.string.no_network_para2), context.getString(R.string.no_network_message), false, R.drawable.up_down_selector_big);
                        return;
                    } else if (105 == responseStatus.getStatusCode()) {
                        ((BaseActivity) context).showErrorView(true, context.getString(R.string.connection_timeout), context.getString(R.string.no_network_para1), context.getString(R.string.no_network_para2), context.getString(R.string.connection_timeout_message), false, R.drawable.up_down_selector_big);
                        return;
                    } else if (400 == responseStatus.getStatusCode()) {
                        ReportUtils.showToast(context, responseStatus.getMessage());
                    }
                }

            }
            ((BaseActivity) context).showErrorView(true, context.getString(R.string.server_unavailable), context.getString(R.string.no_network_para1), context.getString(R.string.no_network_para2), context.getString(R.string.server_unavailable_message), false, R.drawable.up_down_selector_big);
        }

    }


    /**
     * Passes 0 so the shared toast keeps its current duration.
     */
    public static void showToast(Context context, String message) {
        showToastWithDuration(context, message, 0);

    }

    /**
     * The toast is created once with LENGTH_LONG; a non-zero duration is set on the shared
     * instance and stays for later calls that pass 0. Because Toast.LENGTH_SHORT is 0, it cannot
     * be selected through this parameter.
     */
    public static void showToastWithDuration(Context context, String message, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        }
        if (duration != 0) {
            toast.setDuration(duration);
        }

        toast.setText(message);
        toast.show();
    }


    /**
     * Returns 0 for null, blank, non-numeric or out-of-range text. Blankness is checked on the
     * trimmed text, but valueOf receives the original, so " 12" throws and yields 0 while "12"
     * yields 12.
     */
    public static int parseIntSafe(String input) {
        int num = 0;
        try {
            if (isNotBlank(input)) {
                num = Integer.valueOf(input);
            }
        } catch (NumberFormatException nfe) {
            logMessagePair("MCD", nfe.getMessage());
        }
        return num;
    }

    /**
     * Statuses "4", "5", "1" and "2" map to white icons whatever isActive is. "3" gets the black
     * icon for active equipment and the white one otherwise. Anything else returns -1.
     */
    public static int getStatusIconRes(String isActive, String status) {
        if ("4".equalsIgnoreCase(status)) {
            return R.drawable.info_list_icon_white;
        } else if ("5".equalsIgnoreCase(status)) {
            return R.drawable.okay_list_icon_white;
        } else if ("1".equalsIgnoreCase(status)) {
            return R.drawable.stop_now_list_icon_white;
        } else if ("2".equalsIgnoreCase(status)) {
            return R.drawable.service_now_list_white;
        } else if ("1".equals(isActive)) {
            if ("3".equalsIgnoreCase(status)) {
                return R.drawable.service_soon_list_icon_black;
            }
        } else {
            if ("3".equalsIgnoreCase(status)) {
                return R.drawable.service_soon_list_white;
            }
        }
        return -1;
    }

    /**
     * -1 is the not-found marker that applyStatusStyle checks before calling setText.
     */
    public static int getStatusStringRes(String status) {
        if ("4".equalsIgnoreCase(status)) {
            return R.string.information;
        } else if ("5".equalsIgnoreCase(status)) {
            return R.string.ok;
        } else if ("2".equalsIgnoreCase(status)) {
            return R.string.service_now;
        } else if ("3".equalsIgnoreCase(status)) {
            return R.string.service_soon;

        } else if ("1".equalsIgnoreCase(status)) {
            return R.string.stop_now;
        }
        return -1;
    }

    /**
     * Maps a stored English inactivity value to its localized label by comparing it with the
     * English resources; an unmatched value falls back to the three-week label, and value must be
     * non-null.
     */
    public static String getInactiveTimeLabel(Context context, String value) {
        String retVal = context.getString(R.string.three_weeks);
        if (value.equals(context.getString(R.string.one_week_en))) {
            retVal = context.getString(R.string.one_week);
        } else if (value.equals(context.getString(R.string.two_weeks_en))) {
            retVal = context.getString(R.string.two_weeks);
        } else if (value.equals(context.getString(R.string.three_weeks_en))) {
            retVal = context.getString(R.string.three_weeks);
        }
        return retVal;
    }

    /**
     * Shows how long ago a "yyyy-MM-dd HH:mm:ss" GMT time was. In demo mode it measures against a
     * fixed instant, so demo results do not change over time; otherwise DateUtils supplies the
     * current GMT time. Spanish devices use the localized formatter. A parse failure or a blank
     * result leaves the view's text unchanged.
     */
    public static void setRelativeTime(Context context, String gmtTimeString, TextView textView) {
        String relativeTimeLocale;
        Date date = DateUtils.parseDate(gmtTimeString, "yyyy-MM-dd HH:mm:ss", context);
        Date gmtTime = isDemoMode() ? new Date(1522124237341L) : DateUtils.getGmtNow(context);
        if (date != null && gmtTime != null) {
            String locale = ReportUtils.getLocaleLanguage(context);
            if (locale.equals("es")) {
                relativeTimeLocale = DateUtils.getTimeAgoLocalized(context, date.getTime(), gmtTime.getTime(), "es");
            } else {
                relativeTimeLocale = DateUtils.getTimeAgo(context, date.getTime(), gmtTime.getTime());
            }
            if (isNotBlank(relativeTimeLocale)) {
                textView.setText(relativeTimeLocale);
            }
        }
    }

    /**
     * "2" selects the fuel-system icon; "1", blank, null and any other value give the engine icon.
     */
    public static int getEngineIconRes(String componentType) {
        int iconRes = R.drawable.engine_icon;
        if (isNotBlank(componentType)) {
            if (componentType.equalsIgnoreCase("1")) {
                iconRes = R.drawable.engine_icon;
            } else if (componentType.equalsIgnoreCase("2")) {
                iconRes = R.drawable.ic_fuelsystem;
            }
        }
        return iconRes;
    }

    /**
     * Clears session preferences before anything else, then relaunches the login screen with the
     * intro flag false. NEW_TASK lets a non-Activity context start it, and CLEAR_TOP removes
     * activities above an existing login instance. An Activity context is finished afterwards.
     */
    public static void restartToLogin(Context context) {
        clearSessionPrefs();
        if (context instanceof Activity) {
            com.salesforce.androidsdk.b.a_2.a().a((Activity) context, false);
        }
        Intent redirectIntent = new Intent(context, IntermediateLoginActivity.class);
        redirectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        redirectIntent.putExtra("intent_is_from_intro", false);
        context.startActivity(redirectIntent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * The per-user "setOnlyOnce" entry must be cleared first, because its key is built from the
     * user name that the later "unameupdated" write empties; done afterwards, the write would go
     * to a key with an empty prefix.
     */
    public static void clearSessionPrefs() {
        PreferenceStore.putString(PreferenceStore.getStringOrEmpty("unameupdated") + "setOnlyOnce", "");
        clearCounts();
        PreferenceStore.putString("customerNameupdatted", "");
        PreferenceStore.putString("customerSK_String", "");
        PreferenceStore.putString("sfRefreshToken", "");
        PreferenceStore.putString("sfAccessToken", "");
        PreferenceStore.putString("unameupdated", "");
        PreferenceStore.putString("cumminsCareNumber", "");
        PreferenceStore.putString("cumminsCareLocale", "");
    }

    /**
     * The database is cleared first, and only then does restartToLogin wipe preferences and leave
     * the current screen.
     */
    public static void logout(Context context) {
        clearDatabase(context);
        restartToLogin(context);
    }

    /**
     * Acts only when DatabaseManager holds a database; after clearing all tables, it calls
     * getInstance again with the application context and the database directory path.
     */
    public static void clearDatabase(Context context) {
        if (DatabaseManager.database != null) {
            DatabaseManager.clearAllTables();
            DatabaseManager.getInstance(context.getApplicationContext(), "//data////data//com.draravel.connecteddiagnostics//databases//");

        }
    }

    /**
     * Builds one table row. When value is non-empty and not "0%", the row has a label cell and a
     * probability cell; otherwise it has only an indented label cell. For example ("Turbocharger",
     * "35%") gives two cells, while ("Turbocharger", "0%") gives one. Label and value are inserted
     * without escaping.
     */
    public static String buildHtmlRow(String label, String value) {
        String row = "";
        if (value != null && !"0%".equals(value) && !value.isEmpty()) {
            row = "<tr><td style=padding:.75pt .75pt .75pt .75pt><p class=MsoNormal>" + label + "</p></td>";
            row = row + "<td style=padding-left:15pt><p class=MsoNormal>" + value + "</p></td>";
        } else {
            row = "<tr><td style=padding:.75pt .75pt .75pt .75pt><p class=MsoNormal style=\"margin-left:22.5pt\">" + label + "</p></td>";
        }
        row += "</tr>";
        return row;
    }

    /**
     * Empties the stored status and equipment count preferences; clearSessionPrefs calls this
     * during logout.
     */
    public static void clearCounts() {
        PreferenceStore.putString("stop_count", "");
        PreferenceStore.putString("service_now_count", "");
        PreferenceStore.putString("service_soon_count", "");
        PreferenceStore.putString("information_count", "");
        PreferenceStore.putString("ok_count", "");
        PreferenceStore.putString("equimentsCount", "");
        PreferenceStore.putString("activeEquipmentsCount", "");
        PreferenceStore.putString("inactiveCount", "");
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 when the resource
     * does not exist.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * True for null or an empty list; a list with one element returns false.
     */
    public static boolean isNullOrEmpty(List<?> list) {
        if (list != null && list.isEmpty()) {
            return true;
        }
        return list == null;
    }

    /**
     * For an automatic shutdown, the notice gets the stop icon and white text on red for active
     * equipment, or on gray otherwise. For a derate, it gets yellow with black text and the dark
     * arrow when active, or gray with white text and the white arrow when not. Any non-null banner
     * is hidden in both cases, even when noticeView is null.
     */
    public static void applyDerateNotice(Context context, boolean isAutoShutdown, TextView bannerView, TextView noticeView, String isActive) {
        if (noticeView != null) {
            if (isAutoShutdown) {
                noticeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stop_white, 0, 0, 0);
                noticeView.setText(R.string.shutdown_notice);
                noticeView.setTextColor(ContextCompat.getColor(context, R.color.white));
                noticeView.setBackground("1".equals(isActive) ? ContextCompat.getDrawable(context, R.color.derate_red) : ContextCompat.getDrawable(context, R.color.gray_inactive));
            } else {
                noticeView.setText(R.string.derate_notice);
                if ("1".equals(isActive)) {
                    noticeView.setBackground(ContextCompat.getDrawable(context, R.color.derate_yellow));
                    noticeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.derate_arrow, 0, 0, 0);
                    noticeView.setTextColor(ContextCompat.getColor(context, R.color.black));
                } else {
                    noticeView.setBackground(ContextCompat.getDrawable(context, R.color.gray_inactive));
                    noticeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.derate_arrow_white, 0, 0, 0);
                    noticeView.setTextColor(ContextCompat.getColor(context, R.color.white));
                }

            }
            noticeView.setVisibility(View.VISIBLE);
        }

        if (bannerView != null) {
            bannerView.setVisibility(View.GONE);
        }

    }

    /**
     * Discards its input; anything passed here or to logMessagePair, including caught exception
     * messages, is not recorded.
     */
    public static void logMessage(String message) {
        // No-op
    }

    public static void logMessagePair(String key, String message) {
        // No-op
    }


    /**
     * Uses the same per-user key scheme as getSetOnlyOnceValue with the "prevSelectedCustSk"
     * suffix, and returns "" when nothing is stored.
     */
    public static String getPrevSelectedCustomerSk() {
        String userName = PreferenceStore.getStringOrEmpty("unameupdated");
        String result = "";
        if (isNotBlank(PreferenceStore.getStringOrEmpty(userName + "prevSelectedCustSk"))) {
            result = EncryptionHelper.decryptForStorage(PreferenceStore.getStringOrEmpty(userName + "prevSelectedCustSk"));
        }
        return result;
    }

    /**
     * Returns a hash of the decrypted per-user "setOnlyOnce" value rather than the value itself,
     * or "" when nothing is stored; unlike getSetOnlyOnceValue, it has no demo-mode branch.
     */
    public static String getSetOnlyOnceEncrypted() {
        String userName = PreferenceStore.getStringOrEmpty("unameupdated");
        String result = "";
        if (isNotBlank(PreferenceStore.getStringOrEmpty(PreferenceStore.getStringOrEmpty("unameupdated") + "setOnlyOnce"))) {
            result = EncryptionHelper.hashString(EncryptionHelper.decryptForStorage(PreferenceStore.getStringOrEmpty(userName + "setOnlyOnce")), false);
        }
        return result;
    }

    /**
     * Demo mode is a stored boolean flag; getSetOnlyOnceValue and setRelativeTime switch to fixed
     * values while it is set.
     */
    public static boolean isDemoMode() {
        return PreferenceStore.getBoolean("is_demo");
    }

    /**
     * Converts the stored inactivity setting to a day count as a string. One week gives "7" and
     * two weeks "14"; anything else, including three weeks or an empty value, gives "21". Matching
     * ignores case, unlike getInactiveTimeLabel.
     */
    public static String getInactiveWeeks(Context context) {
        String result = "21";
        if (PreferenceStore.getStringOrEmpty("inactive_time").equalsIgnoreCase(context.getString(R.string.one_week_en))) {
            result = "7";
        } else if (PreferenceStore.getStringOrEmpty("inactive_time").equalsIgnoreCase(context.getString(R.string.two_weeks_en))) {
            result = "14";
        } else if (PreferenceStore.getStringOrEmpty("inactive_time").equalsIgnoreCase(context.getString(R.string.three_weeks_en))) {
            result = "21";
        }
        return result;
    }

    /**
     * Expands one code into the list of codes to filter on. "ALL" gives 1, 5, 2, 3, 4, 0 in that
     * order. "ALLCONNECTED" gives 1 to 5 without the inactive 0. A single known code gives just
     * itself, and anything else, null included, gives an empty list.
     */
    public static ArrayList<String> buildStatusFilterList(String statusCode) {
        ArrayList<String> statusFilterList = new ArrayList<>();
        if ("1".equalsIgnoreCase(statusCode) || "ALL".equalsIgnoreCase(statusCode)) {
            statusFilterList.add("1");
        }
        if ("5".equalsIgnoreCase(statusCode) || "ALL".equalsIgnoreCase(statusCode)) {
            statusFilterList.add("5");
        }
        if ("2".equalsIgnoreCase(statusCode) || "ALL".equalsIgnoreCase(statusCode)) {
            statusFilterList.add("2");
        }
        if ("3".equalsIgnoreCase(statusCode) || "ALL".equalsIgnoreCase(statusCode)) {

            statusFilterList.add("3");
        }
        if ("4".equalsIgnoreCase(statusCode) || "ALL".equalsIgnoreCase(statusCode)) {
            statusFilterList.add("4");
        }
        if ("0".equalsIgnoreCase(statusCode) || "ALL".equalsIgnoreCase(statusCode)) {
            statusFilterList.add("0");
        }
        if ("ALLCONNECTED".equalsIgnoreCase(statusCode)) {
            statusFilterList.add("1");
            statusFilterList.add("2");
            statusFilterList.add("3");
            statusFilterList.add("4");
            statusFilterList.add("5");
        }
        return statusFilterList;
    }

    /**
     * Active/inactive counterpart: "1" or "0" gives itself, "ALL" gives ["1","0"], and anything
     * else gives an empty list.
     */
    public static ArrayList<String> buildFilterList(String statusCode) {
        ArrayList<String> statusFilterList = new ArrayList<>();
        if ("1".equalsIgnoreCase(statusCode) || "ALL".equalsIgnoreCase(statusCode)) {
            statusFilterList.add("1");
        }
        if ("0".equalsIgnoreCase(statusCode) || "ALL".equalsIgnoreCase(statusCode)) {
            statusFilterList.add("0");
        }

        return statusFilterList;
    }

    /**
     * Returns a new list on every call, so callers may modify it without affecting other callers.
     */
    public static ArrayList<String> getDefaultFilterList() {
        ArrayList<String> statusFilterList = new ArrayList<>();
        statusFilterList.add("1");
        statusFilterList.add("0");
        return statusFilterList;
    }

    /**
     * Every status code, connected ones first and the inactive "0" last, in a new list on each
     * call.
     */
    public static ArrayList<String> getAllStatusCodes() {
        ArrayList<String> statusFilterList = new ArrayList<>();
        statusFilterList.add("1");
        statusFilterList.add("2");
        statusFilterList.add("3");
        statusFilterList.add("4");
        statusFilterList.add("5");
        statusFilterList.add("0");
        return statusFilterList;
    }

    /**
     * Returns the dialog without showing it, so the caller must call show(); the OK button only
     * dismisses it.
     */
    public static Dialog createNetworkErrorDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.network_error_message))
                .setTitle(R.string.network_error_title);
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Reads a raw resource one byte at a time and decodes the bytes with the platform default
     * charset. On an IOException, the bytes read so far are returned, and the logged message is
     * discarded by logMessagePair.
     */
    public static String readRawResource(Context context, int resId) {
        InputStream inputStream = context.getResources().openRawResource(resId);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i;
        try {
            i = inputStream.read();
            while (i != -1) {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
            logMessagePair("MCD", e.getMessage());
        }
        return byteArrayOutputStream.toString();

    }

    /**
     * Formats the current time with the device's default time zone and locale, using the
     * "yyyy-MM-dd HH:mm:ss" pattern.
     */
    public static String getCurrentTimestamp() {
        Calendar cal = Calendar.getInstance();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());
    }

    /**
     * True when the query string contains a near-longitude, near-latitude or product-code
     * parameter; for example "...&nearLat=40.1" returns true, and a blank filter returns false.
     */
    public static boolean hasLocationFilter(String searchFilter) {
        return (isNotBlank(searchFilter) && ((searchFilter.contains("&nearLong=") || searchFilter.contains("&nearLat=")
                || searchFilter.contains("&prodCode"))));
    }

    /**
     * Runs unshuffleBytes with the built-in secret string.
     */
    public static byte[] unshuffleWithDefaultKey(byte[] shuffledKey) throws UnsupportedEncodingException {
        return unshuffleBytes(shuffledKey, "wrazqstmdpc");
    }

    /**
     * Reverses a character shuffle on the key's UTF-8 text in two passes. First, digits of a seed
     * from the key's first two characters pick positions to overwrite with characters of
     * knownSecret. Then digits of knownSecret's hash pick positions to swap. Null input is
     * returned unchanged; non-null input must decode to at least two characters, or substring
     * throws.
     */
    public static byte[] unshuffleBytes(byte[] shuffeledKey, String knownSecret) throws UnsupportedEncodingException {
        if (shuffeledKey != null) {
            String srcKey = new String(shuffeledKey, "UTF-8");

            char[] decrypted = new char[srcKey.length()];

            //Short Copy of shuffeleKey
            srcKey.getChars(0, srcKey.length(), decrypted, 0);

            //Get first two letters of Shuffled Key
            String generatedSeed = srcKey.substring(0, 2);

            //Hash of the first two letters seeds the replacement indices
            int seed = generatedSeed.hashCode();
            int seedForIndexMatrix = seed;

            //hashCode of known secret
            int encryptedText = knownSecret.hashCode();

            // The seed's parity chooses whether the secret is read from its even (0, 2, 4...) or
            // its odd (1, 3, 5...) characters.
            int i = (seedForIndexMatrix % 2 == 0 ? 0 : 1);

            //Adjust the characters of shuffeleKey based on knownSecret
            do {
                // Digits are taken from the low end, so each index is 0 to 9. With a hypothetical
                // seed of 4821, i starts at 1, and positions 1, 2, 8 and 4 receive the secret's
                // characters at 1, 3, 5 and 7.
                seedForIndexMatrix = seedForIndexMatrix < 0 ? seedForIndexMatrix *= -1 : seedForIndexMatrix;
                int indexToBeReplaced = seedForIndexMatrix % 10;
                seedForIndexMatrix /= 10;
                // The pass stops at the first digit that points past the key, or when the secret
                // runs out of characters; the remaining digits are ignored.
                if (decrypted.length > indexToBeReplaced) {
                    if (knownSecret.length() > i) {
                        decrypted[indexToBeReplaced] = knownSecret.charAt(i);
                    } else {
                        break;
                    }
                } else {
                    break;
                }

                i += 2;
            } while (seedForIndexMatrix > 0);

            //Move characters based on hascode of knownSecret
            int m = 0;
            do {
                // Second pass: each hash digit, again from the low end, is swapped with position
                // m, which steps 0, 2, 4. A hypothetical hash of 3907 swaps 7 with 0, 0 with 2, 9
                // with 4 and 3 with 6, provided the key has at least ten characters.
                encryptedText = encryptedText < 0 ? encryptedText *= -1 : encryptedText;
                int indexToBeSwapped = encryptedText % 10; //0 - 9 index
                encryptedText /= 10;

                if (decrypted.length > indexToBeSwapped) { // for index out of bounds conditions
                    if (decrypted.length > m) {
                        char temp = decrypted[indexToBeSwapped];
                        decrypted[indexToBeSwapped] = decrypted[m];
                        decrypted[m] = temp;
                    } else {
                        break;
                    }
                } else {
                    break;
                }

                m += 2;
            } while (encryptedText > 0);

            //resulting array of bytes
            shuffeledKey = (new String(decrypted)).getBytes("UTF-8");
        }
        return shuffeledKey;

    }

    /**
     * Before API level N the single locale field is read; from N on, the first entry of the locale
     * list is the primary locale.
     */
    public static Locale getLocale(Context context) {
        Locale locale = null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().locale;
        } else {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        }

        return locale;
    }

    public static String getLocaleCountry(Context context) {

        Locale currentSystemLocale = getLocale(context);

        return currentSystemLocale.getCountry();
    }

    /**
     * Language code of the primary locale, such as "es", which setRelativeTime checks to choose
     * the Spanish formatter.
     */
    public static String getLocaleLanguage(Context context) {

        Locale currentSystemLocale = getLocale(context);

        return currentSystemLocale.getLanguage();
    }

    /**
     * Creates and starts a new CustomerListLoader on every call, so repeated calls start separate
     * loaders.
     */
    public static void startBackgroundSync(Context context) {

        CustomerListLoader loader = new CustomerListLoader();
        loader.start();
    }

    /**
     * Requests fresh tokens using the stored refresh token and the login server and client id read
     * from the account's user data. Returns null when the request throws. IO and URI errors are
     * only passed to the no-op logger. The library's own exception type is handled as an ended
     * session: an analytics event is sent and the user is logged out.
     */
    public static com.salesforce.androidsdk.auth.b_2.c refreshAuthToken(Context context) {

        AccountManager accountManager = AccountManager.get(context);
        String currentUserId = com.salesforce.androidsdk.b.a_2.a().t();
        String refreshToken = SessionUtils.getRefreshToken();
        String loginServer = com.salesforce.androidsdk.b.a_2.e(accountManager.getUserData(com.salesforce.androidsdk.a.b_2.a().c(), "loginUrl"), currentUserId);
        String clientId = com.salesforce.androidsdk.b.a_2.e(accountManager.getUserData(com.salesforce.androidsdk.a.b_2.a().c(), "clientId"), currentUserId);

        com.salesforce.androidsdk.auth.b_2.c tokens = null;
        try {
            tokens = com.salesforce.androidsdk.auth.b_2.a(com.salesforce.androidsdk.auth.a_2.a_5, new URI(loginServer), clientId, refreshToken);
            // Each non-null returned field is encrypted and stored under "sfAccessToken" or
            // "sfRefreshToken"; a null field leaves the previously stored value in place.
            if (tokens != null) {
                if (tokens.a != null) {
                    PreferenceStore.putString("sfAccessToken", EncryptionHelper.encryptForStorage(tokens.a));
                }
                if (tokens.b != null) {
                    PreferenceStore.putString("sfRefreshToken", EncryptionHelper.encryptForStorage(tokens.b));
                }
            }
        } catch (IOException e) {
            ReportUtils.logMessagePair("MCD", e.getMessage());

        } catch (URISyntaxException e) {
            ReportUtils.logMessagePair("MCD", e.getMessage());

        } catch (com.salesforce.androidsdk.auth.b_2.b_3 e) {
            ReportUtils.logMessagePair("MCD", e.getMessage());
            Analytics.sendEvent("SalesForce_Logout", "SalesForce", 1, "Only_Once_Selected");
            logout(context);
        }
        return tokens;
    }

    /**
     * Compares dotted numeric versions part by part and returns 1, -1 or 0. A missing part counts
     * as 0, so "1.0" equals "1". Parts compare numerically, so "1.10" is greater than "1.9". Only
     * digits and dots are expected, because each character is folded into the number as its offset
     * from '0'.
     */
    public static int compareVersions(String v1, String v2) {

        int vnum1 = 0, vnum2 = 0;
        for (int i = 0, j = 0; (i < v1.length() || j < v2.length()); ) {

            while (i < v1.length() && v1.charAt(i) != '.') {
                // Accumulates decimal digits up to a dot or the end. Once one string is used up, i
                // or j steps past its length, and later inner loops add nothing, which is how a
                // missing part becomes 0.
                vnum1 = vnum1 * 10 + (v1.charAt(i) - '0');
                i++;
            }
            //increment i by 1 to move to next number if any
            i++;

            while (j < v2.length() && v2.charAt(j) != '.') {
                vnum2 = vnum2 * 10 + (v2.charAt(j) - '0');
                j++;
            }

            j++;
            if (vnum1 > vnum2) {
                return 1;
            }
            if (vnum2 > vnum1) {
                return -1;
            }

            // if equal, reset variables and go for next numeric part
            vnum1 = vnum2 = 0;
        }
        return 0;
    }

}
